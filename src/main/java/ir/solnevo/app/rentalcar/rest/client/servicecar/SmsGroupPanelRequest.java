/*
 * Pages through the requests of one SMS group and returns an SmsGroupPanelJDtoList. The group id
 * goes in the path, and page and limit go as query parameters. The path is the same one the add
 * request POSTs to, but here it is read.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsGroupPanelJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SmsGroupPanelRequest extends AuthSpringAndroidSpiceRequest<SmsGroupPanelJDtoList> {


    private final String url;
    public SmsGroupPanelRequest(long groupId,int page,int limit) {
        super(SmsGroupPanelJDtoList.class);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/group/%d/request";
        // Locale.US keeps the group id in ASCII digits.
        url = String.format(Locale.US,urlPattern,groupId);
        addRequestParam("page",page);
        addRequestParam("limit",limit);
    }

    @Override
    public SmsGroupPanelJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,SmsGroupPanelJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Page and limit are part of the hashed text. For example, page 2 and page 3 of the same
        // group get different keys.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
