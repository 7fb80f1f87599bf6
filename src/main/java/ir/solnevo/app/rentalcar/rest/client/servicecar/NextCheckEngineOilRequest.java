/*
 * Builds a paged GET query for engine-oil records whose next check falls between two dates for one
 * service shop, and parses the reply as an EngineOilServiceJDtoList. The constructor fixes the
 * URL, with the shop id in the path, and queues every query parameter, and loadDataFromNetwork
 * later sends them to that URL. Each optional Boolean flag is sent only when it is non-null. The
 * cache key is a hash of one string built from the URL, page, limit, both dates and the flags.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilServiceJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class NextCheckEngineOilRequest extends AuthSpringAndroidSpiceRequest<EngineOilServiceJDtoList> {

    private final int page;
    private final int limit;
    private final String fromAt;
    private final String toAt;
    /**
     * The six flags are joined with "&" exactly as given, so a null flag becomes the text "null".
     * For example true, null, false, null, null, true gives "true&null&false&null&null&true",
     * which keeps a left-out flag distinct from false in the cache key.
     */
    private final String filters;
    final String url;

    public NextCheckEngineOilRequest(int page, int limit, long serviceShopId, Boolean smsNextCheckSent, Boolean fetchCar, Boolean fetchOilSupplier, Boolean fetchOilTypeAndApiQuality, Boolean fetchTechnician, Boolean fetchPriceField, String fromAt, String toAt) {
        super(EngineOilServiceJDtoList.class);
        this.page = page;
        this.limit = limit;
        this.fromAt = fromAt;
        this.toAt = toAt;
        this.filters = smsNextCheckSent + "&" + fetchCar + "&" + fetchOilSupplier + "&" + fetchOilTypeAndApiQuality + "&" + fetchTechnician + "&" + fetchPriceField;
        // Locale.US makes %d print the shop id in ASCII digits whatever the device locale is, so
        // shop 42 gives ".../api/v1/engineOil/42/nextCheck".
        url = String.format(Locale.US,Settings.getServiceCarServerIp() + "/api/v1/engineOil/%d/nextCheck",serviceShopId);

        addRequestParam("page", page);
        addRequestParam("limit", limit);
        addRequestParam("fromAt", fromAt);
        addRequestParam("toAt", toAt);

        // A null flag is left off the query entirely rather than being sent as a value.
        if(smsNextCheckSent != null) {
            addRequestParam("smsNextCheckSent", smsNextCheckSent);
        }

        if(fetchCar != null) {
            addRequestParam("fetchCar", fetchCar);
        }

        if(fetchOilSupplier != null) {
            addRequestParam("fetchOilSupplier", fetchOilSupplier);
        }

        if(fetchOilTypeAndApiQuality != null) {
            addRequestParam("fetchOilTypeAndApiQuality", fetchOilTypeAndApiQuality);
        }

        if(fetchTechnician != null) {
            addRequestParam("fetchTechnician", fetchTechnician);
        }

        if(fetchPriceField != null) {
            addRequestParam("fetchPriceField", fetchPriceField);
        }

    }

    @Override
    public EngineOilServiceJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, EngineOilServiceJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The key is built from url, page, limit, the two date bounds and the optional flags.
        return generateMD5Hash(url+ "?" + page + "&" + limit+ "&" + fromAt+ "&" + toAt + "&" + filters);
    }

}
