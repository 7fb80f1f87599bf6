/*
 * Fetches the global statistics of one service shop as a StatsGlobalJDto, with the shop id in the
 * URL path.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatsGlobalJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class StatisticsGlobalRequest extends AuthSpringAndroidSpiceRequest<StatsGlobalJDto> {


    final String url;
    public StatisticsGlobalRequest(long serviceShopId) {
        super(StatsGlobalJDto.class);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/statistics/%d/global";
        // Locale.US keeps the shop id in ASCII digits. For example, 4 gives
        // ".../statistics/4/global".
        url = String.format(Locale.US,urlPattern,serviceShopId);
    }

    @Override
    public StatsGlobalJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,StatsGlobalJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The key is a hash of the URL alone, which already differs for each shop.
        return generateMD5Hash(url);
    }
}
