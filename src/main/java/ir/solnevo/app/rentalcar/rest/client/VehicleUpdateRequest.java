/*
 * Sends a car's CarJDto as the body of a PUT to that car's path on the main server. Nothing from
 * the response is returned; the method returns an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleUpdateRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private   long carId;
    private CarJDto dto;

    public VehicleUpdateRequest(long carId, CarJDto dto) {
        super(VoidJDto.class);
        this.carId = carId;
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String str = Settings.getServerIp() + "/api/v1/car/%d";
        // The stored reference is sent, not a copy, so edits made to the same CarJDto before the
        // request runs are included. The null response type means no value from the call is kept.
        requestOverNetwork(String.format(Locale.US, str, carId), null, HttpMethod.PUT, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
