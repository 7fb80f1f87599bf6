/*
 * Sends an SMS of one type by POSTing the given body to a path that carries the SMS type id. The
 * reply is read as an SmsSentResponseJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsSentResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SmsSendRequest extends AuthSpringAndroidSpiceRequest<SmsSentResponseJDto> {

    private final SmsTypeSentBodyJDto body;
    /**
     * Only the id is kept here. The URL is not built until the request runs.
     */
    private final long smsTypeId;
    public SmsSendRequest( SmsTypeSentBodyJDto body,long smsTypeId) {
        super(SmsSentResponseJDto.class);
        this.body = body;
        this.smsTypeId = smsTypeId;
    }

    @Override
    public SmsSentResponseJDto loadDataFromNetwork() throws Exception {
        // The URL is built at run time, unlike in the other requests here, so Settings is read
        // when the request runs. Locale.US keeps the id in ASCII digits.
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/%d/send";
        return requestOverNetwork(String.format(Locale.US,urlPattern,smsTypeId),SmsSentResponseJDto.class, HttpMethod.POST,body);
    }

    @Override
    public String createCacheKey() {
        // Returns no cache key for this send.
        return null;
    }
}
