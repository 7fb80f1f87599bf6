/*
 * Creates a group called groupName under the given id on the service-car server. It returns the
 * GroupJDto parsed from the POST response. The name is sent as a request parameter, not as a body.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddGroupRequest  extends AuthSpringAndroidSpiceRequest<GroupJDto>{

    final String url;

    public AddGroupRequest(long id, String groupName) {
        super(GroupJDto.class);
        // A null name is rejected at construction, before the request can be queued. An empty
        // string still passes this check.
        if (groupName == null) {
            throw new IllegalArgumentException("groupName is null");
        }
        addRequestParam("groupName", groupName);
        String strUrl = Settings.getServiceCarServerIp() + "/api/v1/group/%d";
        // The URL is fixed here, so the server address is read at construction, not at fetch time.
        url = String.format(Locale.US, strUrl, id);
    }

    @Override
    public GroupJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(url, GroupJDto.class, HttpMethod.POST);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
