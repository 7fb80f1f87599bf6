/*
 * Fetches the whole list of shop types as a ShopTypeJDtoList from a fixed endpoint with no
 * parameters.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ShopTypeJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class ShopTypeRequest extends AuthSpringAndroidSpiceRequest<ShopTypeJDtoList> {
    final String url = Settings.getServiceCarServerIp() + "/api/v1/shopType";

    public ShopTypeRequest() {
        super(ShopTypeJDtoList.class);
    }

    @Override
    public ShopTypeJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ShopTypeJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // With no parameters, every instance hashes the same URL, so they all share one key for as
        // long as the server address stays the same.
        return generateMD5Hash(url);
    }
}
