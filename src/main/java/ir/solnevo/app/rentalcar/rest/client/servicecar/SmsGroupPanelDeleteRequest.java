/*
 * Deletes one request from an SMS group panel with HTTP DELETE. Both ids are placed in the path,
 * the panel id first and the request id second.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SmsGroupPanelDeleteRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    final String url;
    public SmsGroupPanelDeleteRequest(long smsGroupPanelId, long smsGroupPanelRequestId) {
        super(VoidJDto.class);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/group/%d/request/%d";
        // The argument order must match the two %d slots. For example, panel 3 and request 8 give
        // ".../sms/group/3/request/8".
        url = String.format(Locale.US,urlPattern,smsGroupPanelId,smsGroupPanelRequestId);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // A null response type is passed, so no reply body is mapped. A fresh VoidJDto is returned
        // instead, giving callers a non-null result whenever the call ends without an exception.
        requestOverNetwork(url,null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        // Returns no cache key for this delete.
        return null;
    }
}
