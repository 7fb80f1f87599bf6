/*
 * Fetches a service shop logo as an SImageJDto from /api/v1/serviceShop/my/{id}/logo, the same
 * path MyServiceShopUpdateLogoRequest posts to.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class MyServiceShopLogoRequest extends AuthSpringAndroidSpiceRequest<SImageJDto> {
    final String url;

    public MyServiceShopLogoRequest(long serviceShopId) {
        super(SImageJDto.class);
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/serviceShop/my/%d/logo",
                serviceShopId);
    }

    @Override
    public SImageJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, SImageJDto.class);
    }

    @Override
    public String createCacheKey() {
        // No parameters are added, so the hashed URL alone identifies the entry and differs only
        // by shop id.
        return generateMD5Hash(url);
    }
}
