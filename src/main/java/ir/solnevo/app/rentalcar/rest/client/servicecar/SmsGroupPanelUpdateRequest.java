/*
 * Changes the admin state of one SMS group panel request with PUT. The body is an
 * SmsGroupPanelJDto in which only adminState and rejectCause are set here, and the request id is
 * carried in the path.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.AdminState;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsGroupPanelJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SmsGroupPanelUpdateRequest extends AuthSpringAndroidSpiceRequest<SmsGroupPanelJDto> {

    final String url;
    /**
     * Built once in the constructor and sent unchanged on each run.
     */
    SmsGroupPanelJDto body;

    public SmsGroupPanelUpdateRequest(long smsGroupPanelRequestId, AdminState adminState, String rejectCause) {
        super(SmsGroupPanelJDto.class);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/group/request/%d/state";
        // Locale.US keeps the request id in ASCII digits. For example, 12 gives
        // ".../sms/group/request/12/state".
        url = String.format(Locale.US,urlPattern,smsGroupPanelRequestId);
        body = new SmsGroupPanelJDto();
        body.setAdminState(adminState);
        // The reject cause is stored as given, including null, with no check against the admin
        // state.
        body.setRejectCause(rejectCause);
    }

    @Override
    public SmsGroupPanelJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url,null,HttpMethod.PUT,body);
    }

    @Override
    public String createCacheKey() {
        // Returns no cache key for this update.
        return null;
    }
}
