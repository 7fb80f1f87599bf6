/*
 * Fetches the top suppliers for one car type as a SupplierTopHolderJDto, paged by page and limit,
 * with an optional engineOilTopList flag.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SupplierTopHolderJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class SupplierTopRequest extends AuthSpringAndroidSpiceRequest<SupplierTopHolderJDto> {

    private final String url;
    public SupplierTopRequest(long carTypeId,Boolean engineOilTopList,int page,int limit) {
        super(SupplierTopHolderJDto.class);
        addRequestParam("carTypeId",carTypeId);
        // A null flag is left out of the query rather than sent as false.
        if (engineOilTopList != null){
            addRequestParam("engineOilTopList",engineOilTopList);
        }
        addRequestParam("page",page);
        addRequestParam("limit",limit);
        url = Settings.getServiceCarServerIp() + "/api/v1/supplier/top";
    }

    @Override
    public SupplierTopHolderJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,SupplierTopHolderJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The car type, the flag and the page are all part of the hashed text, so each page of
        // each car type gets its own key.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
