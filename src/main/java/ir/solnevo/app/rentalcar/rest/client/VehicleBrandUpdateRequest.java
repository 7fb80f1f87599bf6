/*
 * Renames a brand with a PUT that carries no body, passing the new name through addRequestParam
 * under newBrandName.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleBrandUpdateRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    final String url;

    public VehicleBrandUpdateRequest(long brandId, String newBrandName) {
        super(VoidJDto.class);
        // PUT { VoidJDto } @param /api/v1/car/category/brand/{brandId}/update
        final String urlFormat = Settings.getServerIp() + "/api/v1/car/category/brand/%d/update";
        // The URL is built once here, so the server address read at construction is used even if
        // it changes before loading; brandId 5 gives .../api/v1/car/category/brand/5/update.
        url = String.format(Locale.US, urlFormat, brandId);

        addRequestParam("newBrandName", newBrandName);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(url, null, HttpMethod.PUT);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
