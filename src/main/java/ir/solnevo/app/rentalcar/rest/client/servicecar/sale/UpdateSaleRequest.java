/*
 * Updates one sale on the service-car server by sending the stored SaleJDto with PUT to
 * /api/v1/sale/{id} and returning the SaleJDto from the response.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateSaleRequest extends AuthSpringAndroidSpiceRequest<SaleJDto> {

    private final SaleJDto dto;

    final String url;

    public UpdateSaleRequest(long id, SaleJDto dto) {
        super(SaleJDto.class);
        this.dto = dto;

        // AddSaleRequest builds this same URL, so only the HTTP method tells update from create:
        // PUT here, POST there.
        url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/sale/%d", id);
    }

    @Override
    public SaleJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url, SaleJDto.class, HttpMethod.PUT, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
