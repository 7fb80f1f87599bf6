/*
 * Fetches a page of engine oil service records for one car as an EngineOilServiceJDtoList. The
 * constructor adds page and limit, adds priceField only when given, formats the URL with the car
 * id and builds a plain-text cache key; the load then reads the list from that URL.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilServiceJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class EngineOilServiceRequest extends AuthSpringAndroidSpiceRequest<EngineOilServiceJDtoList> {
    private final String url;
    private final long carId;
    private final String cacheKey;

    public EngineOilServiceRequest( int page, int limit, long carId , Boolean priceField) {
        super( EngineOilServiceJDtoList.class);
        this.carId = carId;
        addRequestParam("page",page);
        addRequestParam("limit",limit);

        // A null priceField is not sent, yet the cache key below still records it as
        // "priceField=null".
        if(priceField!=null)
        addRequestParam("priceField",priceField);
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/car/%d/service/engineOil",
                carId);
        // Page 0, limit 20, car 7 and no priceField give
        // .../car/7/service/engineOil?page=0&limit=20&priceField=null, kept unhashed.
        cacheKey = url + "?page=" + page + "&limit=" + limit + "&priceField=" + priceField;
    }

    @Override
    public EngineOilServiceJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, EngineOilServiceJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The cache key is the URL plus the page, limit and priceField query parameters.
        return cacheKey;
    }
}
