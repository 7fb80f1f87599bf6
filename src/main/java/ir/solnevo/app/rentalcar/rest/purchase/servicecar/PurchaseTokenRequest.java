/*
 * Requests a purchase token from the service-car server for one item of one service shop through a
 * named gateway. The constructor fills the body with those three values. loadDataFromNetwork posts
 * the body and decodes the reply into PurchaseTokenResponseJDto. With a null cache key, each load
 * sends a new request.
 */
package ir.solnevo.app.rentalcar.rest.purchase.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenResponseJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class PurchaseTokenRequest extends AuthSpringAndroidSpiceRequest<PurchaseTokenResponseJDto> {


    /**
     * Package-visible and final; its fields are filled once in the constructor.
     */
    final PurchaseTokenBodyJDto body = new PurchaseTokenBodyJDto();

    public PurchaseTokenRequest(long serviceShopId, long itemId, String gateway) {
        super(PurchaseTokenResponseJDto.class);
        body.setServiceShopId(serviceShopId);
        body.setItemId(itemId);
        body.setGateway(gateway);

    }

    @Override
    public PurchaseTokenResponseJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(Settings.getServiceCarServerIp() + "/api/v1/purchase/item/token", PurchaseTokenResponseJDto.class,
                HttpMethod.POST, body);
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
