/*
 * Loads the list of car categories from a fixed path as a VehicleCategoryJDtoList under a constant
 * cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class VehicleCategoriesRequest extends AuthSpringAndroidSpiceRequest<VehicleCategoryJDtoList> implements ClientCacheKey {
    public VehicleCategoriesRequest() {
        super(VehicleCategoryJDtoList.class);
    }

    @Override
    public VehicleCategoryJDtoList loadDataFromNetwork() throws Exception {
        // GET  <VehicleCategoryJDtoList> @param /api/v1/car/category
        final String url = Settings.getServerIp() + "/api/v1/car/category";
        return loadDataFromNetwork(url, VehicleCategoryJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Every instance shares this key whatever the server address, so all category loads map to
        // one cache entry.
        return "car_categories";
    }
}
