/*
 * Deletes one sale item by id on the service-car server by sending an HTTP DELETE to
 * /api/v1/saleItem/{id}, then returns an empty VoidJDto when the call does not throw.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteSaleItemRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    final String url;

    public DeleteSaleItemRequest(long id) {
        super(VoidJDto.class);
        // Locale.US keeps the path segment in plain ASCII digits, even on devices whose locale
        // uses other digits.
        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItem/%d", id);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
