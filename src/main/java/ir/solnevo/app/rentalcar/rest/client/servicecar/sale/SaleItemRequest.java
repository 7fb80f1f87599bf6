/*
 * Fetches the sale items for an id from the service-car server. Paging and the optional search and
 * group filters are sent as query parameters. The URL and parameters are fixed in the constructor,
 * loadDataFromNetwork reads the response as a SaleItemJDtoList, and the cache key hashes both.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SaleItemRequest extends AuthSpringAndroidSpiceRequest<SaleItemJDtoList> {

    final String url;

    public SaleItemRequest(long id, int page, int limit, String nameOrCodeOrBarcode, Long groupId) {
        super(SaleItemJDtoList.class);

        addRequestParam("page", page);
        addRequestParam("limit", limit);

        // An empty search string is treated like null and not sent, so "" and null give the same
        // parameters and the same cache key.
        if(nameOrCodeOrBarcode != null && !nameOrCodeOrBarcode.isEmpty()){
            addRequestParam("nameOrCodeOrBarcode", nameOrCodeOrBarcode);
        }

        // groupId is a boxed Long so that null can mean no group filter.
        if(groupId != null){
            addRequestParam("groupId", groupId);
        }

        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItem/%d", id);
    }

    public SaleItemRequest(long id) {
        // Delegates with page 0, limit 400 and no filters. allFlag=true is then added on top of
        // those parameters, so it also becomes part of the cache key.
        this(id, 0, 400, null, null);
        addRequestParam("allFlag", true);
    }

    @Override
    public SaleItemJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, SaleItemJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url+"?"+getRequestParams());
    }
}
