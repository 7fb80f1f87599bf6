/*
 * Charges a service shop's SMS account on the service-car server. The shop id goes into the path,
 * and applyCharge is sent in the POST body. The updated account is parsed back as an
 * SmsAccountJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpMethod;

public class ChargeSmsAccountRequest  extends AuthSpringAndroidSpiceRequest<SmsAccountJDto>{

    private final long serviceShopId;
    final Map<String, Integer> map;

    public ChargeSmsAccountRequest(long serviceShopId, int applyCharge) {
        super(SmsAccountJDto.class);
        this.serviceShopId = serviceShopId;
        // The body is a one-entry map, so the amount is sent as the named field applyCharge rather
        // than as a bare number. singletonMap returns an immutable map, so the body is fixed at
        // construction.
        map = Collections.singletonMap("applyCharge", applyCharge);
    }

    @Override
    public SmsAccountJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/sms/account/%d/charge";
        return requestOverNetwork(String.format(Locale.US, url, serviceShopId), SmsAccountJDto.class, HttpMethod.POST, map);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
