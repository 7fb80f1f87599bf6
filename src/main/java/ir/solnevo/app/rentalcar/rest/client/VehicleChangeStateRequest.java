/*
 * Activates or deactivates a car by POSTing to its changeState path with no body, with the choice
 * carried as the deactivate request parameter.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleChangeStateRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long carId;

    public VehicleChangeStateRequest(long carId, boolean deactivate) {
        super(VoidJDto.class);
        this.carId = carId;
        // The parameter is registered at construction, so its value is fixed for the life of this
        // request.
        addRequestParam("deactivate", deactivate);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        final String url = Settings.getServerIp() + "/api/v1/car/%d/changeState";
        // For example carId 6 gives .../api/v1/car/6/changeState, and the server address is read
        // at load time.
        requestOverNetwork(String.format(Locale.US, url, carId), null, HttpMethod.POST);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
