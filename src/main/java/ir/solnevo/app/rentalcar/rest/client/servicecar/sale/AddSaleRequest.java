/*
 * Posts one sale to the service-car server, sending the stored SaleJDto with POST to a URL fixed
 * at construction and returning the SaleJDto from the response.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddSaleRequest extends AuthSpringAndroidSpiceRequest<SaleJDto> {

    private final SaleJDto dto;

    final String url;

    public AddSaleRequest(long id, SaleJDto dto) {
        super(SaleJDto.class);
        this.dto = dto;

        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/sale/%d", id);
    }

    @Override
    public SaleJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url, SaleJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        // Returns null as the cache key, whereas the list requests in this package hash their URL
        // and parameters.
        return null;
    }
}
