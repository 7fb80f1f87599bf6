/*
 * Fetches a page of sales from the service-car server, narrowed by an optional shop, tracking
 * code, buyer name and date range. Each filter becomes a query parameter only when it is present.
 * loadDataFromNetwork reads the response as a SaleJDtoList, and the cache key hashes the URL plus
 * the parameters, so each filter combination is keyed separately.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.joda.time.DateTime;

public class SaleRequest extends AuthSpringAndroidSpiceRequest<SaleJDtoList> {

    final String url;

    public SaleRequest(int page, int limit, Long serviceShopId, String trackingCode, String buyerName, DateTime fromTime, DateTime toTime) {
        super(SaleJDtoList.class);

        addRequestParam("page", page);
        addRequestParam("limit", limit);

        if(serviceShopId != null){
            addRequestParam("serviceShopId", serviceShopId);
        }

        // Null or empty strings are skipped and leave both the query and the cache key unchanged.
        if(trackingCode != null && !trackingCode.isEmpty()){
            addRequestParam("trackingCode", trackingCode);
        }

        if(buyerName != null && !buyerName.isEmpty()){
            addRequestParam("buyerName", buyerName);
        }

        // The range is sent only when both ends are given. A single bound on its own is dropped.
        if( fromTime != null && toTime != null ){
            // The dates are built from the year, month and day fields without zero padding, so
            // month 3 and day 7 give "-3-7", not "-03-07". The time of day is discarded.
            String fromAt = fromTime.getYear()+"-"+fromTime.getMonthOfYear()+"-"+fromTime.getDayOfMonth();
            String toAt = toTime.getYear()+"-"+toTime.getMonthOfYear()+"-"+toTime.getDayOfMonth();
            addRequestParam("fromAt", fromAt);
            addRequestParam("toAt", toAt);
        }

        // The URL is plain concatenation with no id segment, unlike the other requests in this
        // package.
        url = Settings.getServiceCarServerIp() +"/api/v1/sale";
    }

    @Override
    public SaleJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, SaleJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return generateMD5Hash(url+"?"+getRequestParams());
    }
}
