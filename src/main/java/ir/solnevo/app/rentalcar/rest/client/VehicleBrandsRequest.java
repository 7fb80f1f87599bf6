/*
 * Loads a car category's brands as a VehicleCategoryBrandJDtoList. The URL is built once in the
 * constructor, and that one string is used both to fetch and as the source of the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleBrandsRequest extends AuthSpringAndroidSpiceRequest<VehicleCategoryBrandJDtoList> {
    /**
     * This field is not read after the constructor; only url is used later.
     */
    private final int categoryId;
    private final String url;

    public VehicleBrandsRequest(int categoryId) {
        super(VehicleCategoryBrandJDtoList.class);
        this.categoryId = categoryId;

        final String urlFormat = Settings.getServerIp() + "/api/v1/car/category/%d/brand";
        // For example categoryId 3 gives .../api/v1/car/category/3/brand, with the server address
        // frozen at this point.
        url = String.format(Locale.US, urlFormat, categoryId);
    }

    @Override
    public VehicleCategoryBrandJDtoList loadDataFromNetwork() throws Exception {
        // GET { VehicleCategoryBrandJDtoList } @param /api/v1/car/category/{categoryId}/brand
        return loadDataFromNetwork(url, VehicleCategoryBrandJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Hashing the whole URL, server address included, gives one key per category per server.
        return generateMD5Hash(url);
    }
}
