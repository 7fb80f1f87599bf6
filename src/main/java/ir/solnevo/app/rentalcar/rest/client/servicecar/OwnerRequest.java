/*
 * Pages through the car owners of one service shop, optionally filtered by mobile number and owner
 * name, and parses the reply as a CarOwnerJDtoList. The constructor always queues page, limit and
 * shop id. The two text filters are added only when they are non-null and non-empty, so "" and
 * null both mean no filter. The cache key hashes the URL together with exactly those queued
 * parameters.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.CarOwnerJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class OwnerRequest extends AuthSpringAndroidSpiceRequest<CarOwnerJDtoList> {

    private final int page;
    private final int limit;
    private final long serviceShopId;
    private final String mobileNo, ownerName;
    final String url;

    public OwnerRequest(int page, int limit, long serviceShopId, String mobileNo, String ownerName) {
        super(CarOwnerJDtoList.class);
        this.page = page;
        this.limit = limit;
        this.serviceShopId = serviceShopId;
        this.mobileNo = mobileNo;
        this.ownerName = ownerName;
        url = Settings.getServiceCarServerIp() + "/api/v1/owner";

        addRequestParam("page", page);
        addRequestParam("limit", limit);
        addRequestParam("serviceShopId", serviceShopId);
        if (mobileNo != null && !mobileNo.isEmpty()) {
            addRequestParam("mobileNo", mobileNo);
        }
        if (ownerName != null && !ownerName.isEmpty()) {
            addRequestParam("ownerName", ownerName);
        }

    }

    @Override
    public CarOwnerJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, CarOwnerJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url + "?" +  getRequestParams());
    }

}
