/*
 * Lists the purchasable items from the service-car server, decoding them into an item list. The
 * full URL is used as the cache key.
 */
package ir.solnevo.app.rentalcar.rest.purchase.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseItemJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class PurchaseItemRequest extends AuthSpringAndroidSpiceRequest<PurchaseItemJDtoList> {


    /**
     * Read from Settings at construction; the server address in place then is the one used.
     */
    final String url = Settings.getServiceCarServerIp() + "/api/v1/purchase/item";



    public PurchaseItemRequest() {
        super(PurchaseItemJDtoList.class);
    }


    @Override
    public PurchaseItemJDtoList loadDataFromNetwork() throws Exception {

        return loadDataFromNetwork(url, PurchaseItemJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        return url;
    }
}
