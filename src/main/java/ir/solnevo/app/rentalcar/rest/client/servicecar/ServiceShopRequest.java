/*
 * Lists service shops as a ServiceShopJDtoList from one endpoint. Each public constructor picks a
 * different parameter set: a single shop id, an identifier, title or mobile search, a plain page,
 * or a page with many optional filters and sort flags. Every one of them chains to the private
 * constructor, so the expected response type is always the same. The URL and the parameters
 * together feed both the network call and the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class ServiceShopRequest extends AuthSpringAndroidSpiceRequest<ServiceShopJDtoList> {

    /**
     * Built in the field initializer, which runs right after the super call in the private
     * constructor, so Settings is read once per instance.
     */
    final String url = Settings.getServiceCarServerIp() + "/api/v1/serviceShop";

    /**
     * Private, so it is reached only through this(), which fixes the response type before any
     * parameter is added.
     */
    private ServiceShopRequest() {
        super(ServiceShopJDtoList.class);
    }

    public ServiceShopRequest(long serviceShopId) {
        this();
        addRequestParam("serviceShopId", serviceShopId);
    }

    /**
     * A null argument is left out of the query. For example, title "x" with the other two null
     * sends only title, and all three null sends no parameters at all.
     */
    public ServiceShopRequest(String identifierCode, String title, String mobile) {
        this();
        if (identifierCode != null) {
            addRequestParam("identifierCode", identifierCode);
        }
        if (title != null) {
            addRequestParam("title", title);
        }
        if (mobile != null) {
            addRequestParam("mobile", mobile);
        }

    }

    public ServiceShopRequest(int page, int limit) {
        this();
        addRequestParam("page", page);
        addRequestParam("limit", limit);
    }

    /**
     * Page and limit are always sent. Each boxed argument is sent only when it is non-null, so
     * null means "no filter" and not false.
     */
    public ServiceShopRequest(int page, int limit, String identifierCode, String title, String mobile,
                              Boolean fetchAddress, Long provinceId, Long cityId, Boolean demoFlag, Boolean ignoreProfileFlag,
                              Boolean suspendedFlag, Boolean activatedFlag, Boolean blockFlag,
                              Boolean orderServiceSubmit, Boolean orderServiceSubmitWeekDesc,
                              Boolean orderCreatedDesc) {

        this();
        addRequestParam("page", page);
        addRequestParam("limit", limit);
        if (identifierCode != null) {
            addRequestParam("identifierCode", identifierCode);
        }
        if (title != null) {
            addRequestParam("title", title);
        }
        if (mobile != null) {
            addRequestParam("mobile", mobile);
        }
        // These three are the ordering flags. Like the filters, each is added only when it is
        // non-null.
        if (orderServiceSubmit != null) {
            addRequestParam("orderServiceSubmit", orderServiceSubmit);
        }
        if (orderServiceSubmitWeekDesc != null) {
            addRequestParam("orderServiceSubmitWeekDesc", orderServiceSubmitWeekDesc);
        }
        if (orderCreatedDesc != null) {
            addRequestParam("orderCreatedDesc", orderCreatedDesc);
        }
        if (fetchAddress != null){
            addRequestParam("fetchAddress", fetchAddress);
        }
        // The province and city ids go out as filterByProvinceId and filterByCityId. These names
        // differ from the argument names, so renaming an argument must keep these keys as they
        // are.
        if (provinceId != null) {
            addRequestParam("filterByProvinceId", provinceId);
        }
        if (cityId != null) {
            addRequestParam("filterByCityId", cityId);
        }
        if (demoFlag != null) {
            addRequestParam("demoFlag", demoFlag);
        }
        if (ignoreProfileFlag != null) {
            addRequestParam("ignoreProfileFlag", ignoreProfileFlag);
        }

        if (suspendedFlag != null) {
            addRequestParam("suspendedFlag", suspendedFlag);
        }
        if (activatedFlag != null) {
            addRequestParam("activatedFlag", activatedFlag);
        }
        if (blockFlag != null) {
            addRequestParam("blockFlag", blockFlag);
        }
    }

    @Override
    public ServiceShopJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ServiceShopJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The key is a hash of the URL plus all the parameters, so each page and each filter
        // combination is cached under its own key.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
