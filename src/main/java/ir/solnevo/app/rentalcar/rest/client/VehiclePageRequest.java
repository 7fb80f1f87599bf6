/*
 * Loads one page of published cars from the main server. The constructor adds page, limit and
 * published=true as request parameters. The base address is looked up with the application context
 * at fetch time, and the cache key is built from the same parameters.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.holder.CarJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class VehiclePageRequest extends AuthSpringAndroidSpiceRequest<CarJDtoList> implements ClientCacheKey {

    int page, limit;
    public VehiclePageRequest(int page, int limit){
        super(CarJDtoList.class);
        this.page = page;
        this.limit = limit;
        addRequestParam("page", page);
        addRequestParam("limit", limit);
        // Always sent as true; no constructor argument can change it.
        addRequestParam("published", true);

    }
    @Override
    public CarJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp(ConfigApplication.getAppContext()) + "/api/v1/car", CarJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Because the key includes the parameter string, page 2 with limit 20 gets a different key
        // from page 1 with limit 20.
        return "v1/car?=" + getRequestParams();
    }
}
