/*
 * Lists service shops from /api/v1/serviceShop/my as a ServiceShopJDtoList, with the no-argument
 * constructor asking for technician access info.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class MyServiceShopRequest extends AuthSpringAndroidSpiceRequest<ServiceShopJDtoList> {
    /**
     * The field initializer runs right after super(), so the server address is fixed when the
     * request is built.
     */
    private final String url = Settings.getServiceCarServerIp()+"/api/v1/serviceShop/my";

    public MyServiceShopRequest( boolean technicianAccessInfo) {
        super(ServiceShopJDtoList.class);
        // Only true is sent; false adds no parameter at all, so the two cases differ in both the
        // request and the cache key.
        if(technicianAccessInfo)
        addRequestParam("technicianAccessInfo", technicianAccessInfo);
    }
    public MyServiceShopRequest() {
        this(true);
    }


    @Override
    public ServiceShopJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ServiceShopJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url+"?"+getRequestParams());
    }
}
