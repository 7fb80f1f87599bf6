/*
 * Sends a DELETE for a car under the /owner/my path of the service-car server, keyed by car id. It
 * returns an empty VoidJDto instead of any response.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteCarByOwnerRequest  extends AuthSpringAndroidSpiceRequest<VoidJDto>{

    private final long carId;

    public DeleteCarByOwnerRequest(long carId) {
        super(VoidJDto.class);
        this.carId = carId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // This path uses the service-car server address, not the main server that VehicleRequest
        // uses for the same car id.
        String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d/owner/my";
        requestOverNetwork(String.format(Locale.US, url, carId), null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
