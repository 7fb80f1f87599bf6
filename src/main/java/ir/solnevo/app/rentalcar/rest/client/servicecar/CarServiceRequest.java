/*
 * Lists one car's services from the service-car server as a ServiceJDtoList. It reuses
 * ServiceRequest's constructor for paging and filters, and overrides only the fetch address and
 * the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.Locale;

public class CarServiceRequest extends ServiceRequest {

    public CarServiceRequest(int page, int limit, long carId, Boolean topList, boolean published) {
        super(page, limit, false, null, null, carId, published, topList, null);
    }

    @Override
    public ServiceJDtoList loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d/service";
        // carId is a superclass field, set by the super call in the constructor.
        return loadDataFromNetwork(String.format(Locale.US, url, carId), ServiceJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        String url = "/api/v1/car/%d/service";
        // The key uses the relative path without the server address, so it stays the same whatever
        // address Settings holds. The parameters keep different pages and filters apart.
        return generateMD5Hash( String.format(Locale.US, url, carId) + "?" + getRequestParams());
    }
}
