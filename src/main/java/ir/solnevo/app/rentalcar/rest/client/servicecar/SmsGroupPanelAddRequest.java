/*
 * Submits a new request to an SMS group panel by POSTing the given SmsTypeSentBodyJDto to a URL
 * that carries the panel id. The reply is read as a VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsTypeSentBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SmsGroupPanelAddRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {


    /**
     * Only the reference is kept, and the object is serialized when the request runs. Changes made
     * to it before then are what gets sent.
     */
    private final SmsTypeSentBodyJDto body;
    final String url;
    public SmsGroupPanelAddRequest(long smsGroupPanelId,SmsTypeSentBodyJDto body) {
        super(VoidJDto.class);
        this.body = body;
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/group/%d/request";
        // Locale.US keeps the panel id in ASCII digits inside the path.
        url = String.format(Locale.US,urlPattern, smsGroupPanelId);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url,VoidJDto.class, HttpMethod.POST,body);
    }

    @Override
    public String createCacheKey() {
        // Returns null instead of a hash, so this POST carries no cache key.
        return null;
    }
}
