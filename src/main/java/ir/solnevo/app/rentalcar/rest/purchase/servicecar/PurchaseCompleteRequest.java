/*
 * Reports a completed purchase to the service-car server. The constructor copies the shop id, item
 * id, order id, purchase state, token and gateway response into a body object. loadDataFromNetwork
 * posts that body and decodes the reply into PurchaseCompleteResponseJDto. The body is exposed
 * through a Lombok getter, so callers can read or adjust it before the request runs, and nothing
 * is cached.
 */
package ir.solnevo.app.rentalcar.rest.purchase.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteResponseJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

import lombok.Getter;

public class PurchaseCompleteRequest extends AuthSpringAndroidSpiceRequest<PurchaseCompleteResponseJDto> {

    @Getter
    final PurchaseCompleteBodyJDto body = new PurchaseCompleteBodyJDto();

    public PurchaseCompleteRequest(long serviceShopId, long itemId, String orderId, int purchaseState, String token,
                                   String gatewayResponse) {
        super(PurchaseCompleteResponseJDto.class);
        body.setServiceShopId(serviceShopId);
        body.setItemId(itemId);
        body.setOrderId(orderId);
        body.setPurchaseState(purchaseState);
        body.setToken(token);
        body.setGatewayResponse(gatewayResponse);

    }

    @Override
    public PurchaseCompleteResponseJDto loadDataFromNetwork() throws Exception {
        // Uses the service-car server address, not the main server used by the rest/purchase
        // requests.
        return requestOverNetwork(Settings.getServiceCarServerIp() + "/api/v1/purchase/item/complete", PurchaseCompleteResponseJDto.class,
                HttpMethod.POST, body);
    }

    @Override
    public String createCacheKey() {
        // Null key, so each completion is sent rather than served from cache.
        return null;
    }

}
