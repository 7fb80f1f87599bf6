/*
 * Updates one sale item on the service-car server. The constructor stores the dto and the id-based
 * URL, and loadDataFromNetwork sends the dto with PUT and returns the SaleItemJDto from the
 * response.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateSaleItemRequest extends AuthSpringAndroidSpiceRequest<SaleItemJDto> {

    private final SaleItemJDto dto;

    final String url;

    public UpdateSaleItemRequest(long id, SaleItemJDto dto) {
        super(SaleItemJDto.class);
        this.dto = dto;

        // The path id comes from the id argument alone; the dto plays no part in choosing the URL.
        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItem/%d", id);
    }

    @Override
    public SaleItemJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url, SaleItemJDto.class, HttpMethod.PUT, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
