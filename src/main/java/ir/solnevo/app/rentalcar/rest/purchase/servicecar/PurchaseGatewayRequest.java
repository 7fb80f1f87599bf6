/*
 * Lists the payment gateways offered by the service-car server with a plain load into a gateway
 * list. The full URL doubles as the cache key.
 */
package ir.solnevo.app.rentalcar.rest.purchase.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseGatewayJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class PurchaseGatewayRequest extends AuthSpringAndroidSpiceRequest<PurchaseGatewayJDtoList> {


    /**
     * Built when the object is created, so a later change to the server setting does not affect an
     * existing request.
     */
    final String url = Settings.getServiceCarServerIp() + "/api/v1/purchase/gateway";

    public PurchaseGatewayRequest() {
        super(PurchaseGatewayJDtoList.class);
    }

    @Override
    public PurchaseGatewayJDtoList loadDataFromNetwork() throws Exception {

        return loadDataFromNetwork(url, PurchaseGatewayJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Raw URL, not hashed as in PurchaseMarketRequest.
        return url;
    }
}
