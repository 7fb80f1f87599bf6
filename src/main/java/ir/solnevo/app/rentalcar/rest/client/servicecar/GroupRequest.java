/*
 * Reads one page of a group's entries as a GroupJDtoList from /api/v1/group/{groupId}, sending
 * page and limit as request parameters.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.GroupJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class GroupRequest extends AuthSpringAndroidSpiceRequest<GroupJDtoList> {
    final String url;

    public GroupRequest(long groupId,int page,int limit) {
        super(GroupJDtoList.class);
        addRequestParam("page",page);
        addRequestParam("limit",limit);
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/group/%d",
                groupId);
    }

    @Override
    public GroupJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, GroupJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The URL is hashed together with getRequestParams(), where page and limit were added, so
        // a different group or page changes the hashed text.
        return generateMD5Hash(url+"?"+getRequestParams());
    }
}
