/*
 * Creates a car owner under one service shop by POSTing the given CarOwnerJDto to a URL that
 * carries the shop id, and returns the server's reply parsed as a CarOwnerJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class OwnerAddRequest extends AuthSpringAndroidSpiceRequest<CarOwnerJDto> {

    final CarOwnerJDto body;
    final String url;

    public OwnerAddRequest(long serviceShopId, CarOwnerJDto body) {
        super(CarOwnerJDto.class);
        this.body = body;
        // Locale.US keeps the shop id in ASCII digits whatever the device locale is, so shop 7
        // gives ".../api/v1/owner/7".
        url = String.format(Locale.US,Settings.getServiceCarServerIp() + "/api/v1/owner/%d", serviceShopId);
    }

    @Override
    public CarOwnerJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url,
                CarOwnerJDto.class, HttpMethod.POST, body);
    }

    @Override
    public String createCacheKey() {
        // This write request returns null instead of a key, and no key is derived from the URL or
        // the body.
        return null;
    }
}
