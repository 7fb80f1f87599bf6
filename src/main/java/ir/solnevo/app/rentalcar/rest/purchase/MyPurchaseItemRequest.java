/*
 * Fetches the purchased items of the signed-in account for one market from the main server. The
 * market enum's name is attached as the request param "market". The result is decoded into a
 * purchase-item list under a fixed cache key.
 */
package ir.solnevo.app.rentalcar.rest.purchase;

import ir.solnevo.app.rentalcar.data.holder.PurchaseItemJDtoList;
import ir.solnevo.app.rentalcar.data.model.Market;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class MyPurchaseItemRequest extends AuthSpringAndroidSpiceRequest<PurchaseItemJDtoList> {

    public MyPurchaseItemRequest(Market market) {
        super(PurchaseItemJDtoList.class);
        // market must not be null; name() on null throws before the request exists.
        addRequestParam("market", market.name());
        setPriority(0);

    }

    @Override
    public PurchaseItemJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp() + "/api/v1/purchase/item/my", PurchaseItemJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Fixed path string; it does not include the market param.
        return "/api/v1/purchase/item/my";
    }
}
