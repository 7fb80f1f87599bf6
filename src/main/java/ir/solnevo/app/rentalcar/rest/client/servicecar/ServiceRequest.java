/*
 * Lists car service records page by page from the service endpoint and parses the reply as a
 * ServiceJDtoList. The two-argument constructor queues page and limit. The thirteen-argument one
 * chains to it and, for each non-null argument, both stores the value in the matching protected
 * field and queues it as a query parameter, so null leaves that filter or fetch flag off. The
 * nine-argument form passes null for the four per-type fetch flags and then sends
 * fetchAllService=true. The cache key hashes the path with the queued parameters, without the
 * server address.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class ServiceRequest extends AuthSpringAndroidSpiceRequest<ServiceJDtoList> {

    /**
     * Page and limit are always stored. Each other field stays null unless its value was passed
     * non-null and was therefore sent.
     */
    protected int page, limit;
    protected Boolean fetchAllService, deletedByAgency, deletedByOwner;
    protected Long serviceShopId, carId;
    protected Boolean priceField, fetchServiceShop, fetchCar, fetchEngineOilService, fetchGearOilService, fetchBeltService, fetchCarWashService;

    public ServiceRequest(int page, int limit) {
        super(ServiceJDtoList.class);

        this.page = page;
        this.limit = limit;
        addRequestParam("page", page);
        addRequestParam("limit", limit);
    }

    public ServiceRequest(int page, int limit, Boolean deletedByAgency, Boolean deletedByOwner, Long serviceShopId,
                          Long carId, Boolean priceField, Boolean fetchServiceShop, Boolean fetchCar, Boolean fetchEngineOilService,
                          Boolean fetchGearOilService, Boolean fetchBeltService, Boolean fetchCarWashService) {

        // Chaining first puts page and limit ahead of every optional parameter.
        this(page, limit);

        if(deletedByAgency != null) {
            this.deletedByAgency = deletedByAgency;
            addRequestParam("deletedByAgency", deletedByAgency);
        }

        if(deletedByOwner != null) {
            this.deletedByOwner = deletedByOwner;
            addRequestParam("deletedByOwner", deletedByOwner);
        }

        if(serviceShopId != null){
            this.serviceShopId = serviceShopId;
            addRequestParam("serviceShopId", serviceShopId);
        }

        if(carId != null){
            this.carId = carId;
            addRequestParam("carId", carId);
        }

        if(priceField != null){
            this.priceField = priceField;
            addRequestParam("priceField", priceField);
        }

        if(fetchServiceShop != null) {
            this.fetchServiceShop = fetchServiceShop;
            addRequestParam("fetchServiceShop", fetchServiceShop);
        }

        if(fetchCar != null) {
            this.fetchCar = fetchCar;
            addRequestParam("fetchCar", fetchCar);
        }

        if(fetchEngineOilService != null) {
            this.fetchEngineOilService = fetchEngineOilService;
            addRequestParam("fetchEngineOilService", fetchEngineOilService);
        }

        if(fetchGearOilService != null) {
            this.fetchGearOilService = fetchGearOilService;
            addRequestParam("fetchGearOilService", fetchGearOilService);
        }

        if(fetchBeltService != null) {
            this.fetchBeltService = fetchBeltService;
            addRequestParam("fetchBeltService", fetchBeltService);
        }

        if(fetchCarWashService != null) {
            this.fetchCarWashService = fetchCarWashService;
            addRequestParam("fetchCarWashService", fetchCarWashService);
        }
        
    }

    public ServiceRequest(int page, int limit, Boolean deletedByAgency, Boolean deletedByOwner, Long serviceShopId,
                          Long carId, Boolean priceField, Boolean fetchServiceShop, Boolean fetchCar) {

        // The four nulls leave the engine-oil, gear-oil, belt and car-wash flags off the query,
        // and their fields stay null.
        this(page, limit, deletedByAgency, deletedByOwner, serviceShopId, carId, priceField,
                fetchServiceShop, fetchCar, null, null, null, null);

        // without per-type fetch flags, ask the server for all service kinds
        addRequestParam("fetchAllService", fetchAllService = true);

    }

    @Override
    public ServiceJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServiceCarServerIp() + "/api/v1/service", ServiceJDtoList.class );
    }

    @Override
    public String createCacheKey() {
        // Requests that differ in any queued parameter get different keys, so page 1 with carId 4
        // is keyed apart from page 1 with no car filter.
        return generateMD5Hash("/api/v1/service?" + getRequestParams());
    }
}
