/*
 * Deletes one image of a car by sending DELETE to a path holding both ids. It returns an empty
 * VoidJDto once the call returns without throwing.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleDeleteImageRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private long carId;
    private long imageId;

    public VehicleDeleteImageRequest(long carId, long imageId) {
        super(VoidJDto.class);
        this.carId = carId;
        this.imageId = imageId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/car/%d/image/%d";
        // The ids fill the placeholders in order, so carId 5 and imageId 12 give
        // .../api/v1/car/5/image/12.
        requestOverNetwork(String.format(Locale.US, urlFormat, carId, imageId), null, HttpMethod.DELETE);

        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
