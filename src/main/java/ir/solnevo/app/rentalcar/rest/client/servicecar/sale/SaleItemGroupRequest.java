/*
 * Fetches the sale item groups for an id from the service-car server, either one page at a time or
 * with no paging parameters. The constructors add the query parameters and fix the URL.
 * loadDataFromNetwork reads the response as a SaleItemGroupJDtoList, and createCacheKey hashes the
 * URL together with the parameters.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemGroupJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SaleItemGroupRequest extends AuthSpringAndroidSpiceRequest<SaleItemGroupJDtoList> {

    final String url;

    public SaleItemGroupRequest(long id, int page, int limit) {
        super(SaleItemGroupJDtoList.class);

        // page and limit are sent as query parameters and also feed the cache key, so each page is
        // keyed on its own.
        addRequestParam("page", page);
        addRequestParam("limit", limit);

        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItemGroup/%d", id);
    }

    /**
     * Adds no query parameters, so only the id in the path selects the groups.
     */
    public SaleItemGroupRequest(long id) {
        super(SaleItemGroupJDtoList.class);

        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItemGroup/%d", id);
    }

    @Override
    public SaleItemGroupJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, SaleItemGroupJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Requests that differ in id, page or limit produce different strings, and so different
        // hashed keys.
        return generateMD5Hash(url+"?"+getRequestParams());
    }
}
