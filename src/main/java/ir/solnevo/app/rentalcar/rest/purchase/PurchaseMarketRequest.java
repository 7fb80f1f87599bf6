/*
 * Loads the purchase settings of one market from the main server. The URL is fixed at construction
 * by putting the market's enum name into the path. That URL is used both to fetch the MarketJDto
 * and, hashed, as the cache key, so each market caches under its own key.
 */
package ir.solnevo.app.rentalcar.rest.purchase;

import ir.solnevo.app.rentalcar.data.model.Market;
import ir.solnevo.app.rentalcar.data.model.jdto.MarketJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class PurchaseMarketRequest extends AuthSpringAndroidSpiceRequest<MarketJDto> {

    private Market market;
    final String url;

    public PurchaseMarketRequest(Market market) {
        super(MarketJDto.class);
        this.market = market;
        // Local template that shadows the field; only the formatted result is stored.
        String url = Settings.getServerIp() + "/api/v1/purchase/market/%s";
        // For a market named M the URL becomes the server address plus /api/v1/purchase/market/M.
        this.url = String.format(Locale.US, url, market.name());
    }

    @Override
    public MarketJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, MarketJDto.class);
    }

    @Override
    public String createCacheKey() {
        // Hashing the full URL gives one cache entry per market.
        return generateMD5Hash(url);
    }
}
