/*
 * Adds a brand to a car category by POSTing with no body, with the brand name handed to
 * addRequestParam rather than sent as an object.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class VehicleBrandAddRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    final String url;

    public VehicleBrandAddRequest(long categoryId, String brandName) {
        super(VoidJDto.class);
        // POST { VoidJDto } @param /api/v1/car/category/{categoryId}/brand/add
        final String urlFormat = Settings.getServerIp() + "/api/v1/car/category/%d/brand/add";
        // The URL, server address included, is fixed at construction, so a later server address
        // change is not picked up; categoryId 2 gives .../api/v1/car/category/2/brand/add.
        url = String.format(Locale.US, urlFormat, categoryId);

        addRequestParam("brandName", brandName);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(url, null, HttpMethod.POST);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
