/*
 * Deletes a sale item group by id on the service-car server with an HTTP DELETE to a URL built
 * once in the constructor.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteSaleItemGroupRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    final String url;

    public DeleteSaleItemGroupRequest(long id) {
        super(VoidJDto.class);
        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItemGroup/%d", id);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // null is passed as the response type and the result is discarded. A new VoidJDto is
        // returned whenever the call does not throw, and any exception reaches the caller.
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
