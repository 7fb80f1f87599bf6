/*
 * Turns the SMS reminder of one engine oil record on or off with an authenticated PUT and returns
 * the EngineOilServiceJDto the server sends back.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class NextCheckEnableEngineOilRequest extends AuthSpringAndroidSpiceRequest<EngineOilServiceJDto> {
    final String url;

    public NextCheckEnableEngineOilRequest(long engineOilId,boolean enable) {
        super(EngineOilServiceJDto.class);
        addRequestParam("enable",enable);
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/engineOil/%d/smsReminder",
                engineOilId);

    }

    @Override
    public EngineOilServiceJDto loadDataFromNetwork() throws Exception {
        // No body is passed; the flag travels only as the enable parameter, so engine oil 8 with
        // false becomes a PUT to .../engineOil/8/smsReminder with enable=false.
        return requestOverNetwork(url,EngineOilServiceJDto.class, HttpMethod.PUT);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
