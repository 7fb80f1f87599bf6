/*
 * Fetches one service shop as a ServiceShopQueryJDto, always sending the shop id as a parameter
 * and adding up to three optional fetch flags through chainable setters. The network call and the
 * cache key both read the same parameter set, so the flags should be set before the request runs.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.ServiceShopQueryJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class ServiceShopQueryRequest extends AuthSpringAndroidSpiceRequest<ServiceShopQueryJDto> {
    /**
     * Settings is read once, when the object is built, so a later change to the server address
     * does not reach an existing request.
     */
    private final String url = Settings.getServiceCarServerIp() + "/api/v1/serviceShop/query";

    public ServiceShopQueryRequest(long serviceShopId) {
        super(ServiceShopQueryJDto.class);
        addRequestParam("shopId",serviceShopId);
    }

    /**
     * Any earlier value is removed first, so a repeated call keeps only the latest flag. Passing
     * null just clears the flag, and returning this lets the setters be chained.
     */
    public ServiceShopQueryRequest setFetchSmsAccount(Boolean fetchSmsAccount){
        removeRequestParam("fetchSmsAccount");
        if (fetchSmsAccount != null){
            addRequestParam("fetchSmsAccount",fetchSmsAccount);
        }
        return this;
    }

    /**
     * Uses the same remove-then-add step, so null clears this flag too.
     */
    public ServiceShopQueryRequest setFetchOwnerCount(Boolean fetchOwnerCount){
        removeRequestParam("fetchOwnerCount");
        if (fetchOwnerCount != null){
            addRequestParam("fetchOwnerCount",fetchOwnerCount);
        }
        return this;
    }

    /**
     * Uses the same remove-then-add step, so null clears this flag too.
     */
    public ServiceShopQueryRequest setFetchCarCount(Boolean fetchCarCount){
        removeRequestParam("fetchCarCount");
        if (fetchCarCount != null){
            addRequestParam("fetchCarCount",fetchCarCount);
        }
        return this;
    }

    @Override
    public ServiceShopQueryJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ServiceShopQueryJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The parameters are part of the hashed text, so queries for the same shop with different
        // flags get different keys.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
