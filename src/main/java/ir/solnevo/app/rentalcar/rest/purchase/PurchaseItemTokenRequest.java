/*
 * Asks the main server for a purchase token by posting the given string wrapped in a StringJDto.
 * The reply is decoded into a StringJDto. The request uses a 20000L connection timeout and a null
 * cache key.
 */
package ir.solnevo.app.rentalcar.rest.purchase;

import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class PurchaseItemTokenRequest extends AuthSpringAndroidSpiceRequest<StringJDto> {

    private String value;

    public PurchaseItemTokenRequest(String value) {
        super(StringJDto.class);
        this.value = value;
        setConnectionTimeout(20000L);
        setPriority(0);
    }


    @Override
    public StringJDto loadDataFromNetwork() throws Exception {
        // The value is wrapped at send time, so the body is built fresh on each load.
        return requestOverNetwork(Settings.getServerIp() + "/api/v1/purchase/item/token", StringJDto.class, HttpMethod.POST, new StringJDto(value));
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
