/*
 * Fetches the model list for one category and brand from the main server. The full URL is built
 * once in the constructor from Settings and both ids. That URL is reused both as the fetch address
 * and as the input to the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleModelsRequest extends AuthSpringAndroidSpiceRequest<VehicleBrandModelJDtoList> {

    final int categoryId, brandId;
    final String url;
    public VehicleModelsRequest(int categoryId, int brandId){
//        v1/car/category/{categoryId}/brand/{brandId}/model
        super(VehicleBrandModelJDtoList.class);
        this.categoryId = categoryId;
        this.brandId = brandId;
        // The server address is read here, at construction, not when the request later runs.
        String str = Settings.getServerIp() + "/api/v1/car/category/%d/brand/%d/model";
        url = String.format(Locale.US, str, categoryId, brandId);

    }
    @Override
    public VehicleBrandModelJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, VehicleBrandModelJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Keying on the whole URL gives each category and brand pair its own entry; for example,
        // ids 3 and 7 give ".../category/3/brand/7/model".
        return generateMD5Hash(url);
    }
}
