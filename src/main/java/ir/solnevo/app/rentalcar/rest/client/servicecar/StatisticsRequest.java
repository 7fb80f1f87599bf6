/*
 * Fetches a StatisticsJDto for one shop over a from/to range, with five optional flags that choose
 * which figures to include. The shop id and both range ends are always added. Each flag is added
 * only when it is non-null.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatisticsJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class StatisticsRequest extends AuthSpringAndroidSpiceRequest<StatisticsJDto> {

    final String url;

    public StatisticsRequest(long serviceShopId, Boolean submitCar, Boolean submitEngineOil, Boolean incomeEngineOil,
                             Boolean submitService, Boolean incomeService, String from, String to) {
        super(StatisticsJDto.class);
        // Unlike the global statistics request, the shop id goes as a query parameter here, not in
        // the path.
        addRequestParam("serviceShopId", serviceShopId);
        if (submitCar != null) {
            addRequestParam("submitCar", submitCar);
        }
        if (submitEngineOil != null) {
            addRequestParam("submitEngineOil", submitEngineOil);
        }
        if (incomeEngineOil != null) {
            addRequestParam("incomeEngineOil", incomeEngineOil);
        }
        if (submitService != null) {
            addRequestParam("submitService", submitService);
        }
        if (incomeService != null) {
            addRequestParam("incomeService", incomeService);
        }
        // The two range ends go out as fromAt and toAt. They are added without the null check used
        // for the flags above.
        addRequestParam("fromAt", from);
        addRequestParam("toAt", to);
        // Set after the parameters. The order does not matter, because nothing above reads url.
        url = Settings.getServiceCarServerIp() + "/api/v1/statistics";

    }


    @Override
    public StatisticsJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, StatisticsJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The flags and the range are part of the hashed text, so each period and each choice of
        // figures gets its own key.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
