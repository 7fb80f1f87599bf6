/*
 * Lists technicians one page at a time from /api/v1/technician as a TechnicianJDtoList. Page and
 * limit are always sent, while the shop id and the two flags are added only when non-null, and the
 * cache key hashes the URL with whatever parameters were added.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class NewTechnicianRequest extends AuthSpringAndroidSpiceRequest<TechnicianJDtoList> {
   final String url;

    public NewTechnicianRequest(int page,int limit, Long serviceShopId,Boolean fetchServiceShop,Boolean deleteFilter) {
        super( TechnicianJDtoList.class);
        addRequestParam("page",page);
        addRequestParam("limit",limit);
        // With page 1, limit 10, shop 4 and both flags null, only page, limit and serviceShopId=4
        // are sent.
        if(serviceShopId!=null)
        addRequestParam("serviceShopId",serviceShopId);
        if(fetchServiceShop!=null)
        addRequestParam("fetchServiceShop",fetchServiceShop);
        if(deleteFilter!=null)
        addRequestParam("deleteFilter",deleteFilter);
        url = Settings.getServiceCarServerIp()+"/api/v1/technician";

    }

    @Override
    public TechnicianJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, TechnicianJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url+"?"+getRequestParams());
    }

}
