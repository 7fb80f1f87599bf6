/*
 * Deletes one item from a group with an authenticated DELETE on /api/v1/group/{groupId}/{itemId};
 * unlike the single-id deletes, the whole URL is fixed in the constructor.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteGroupRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    final String url;

    public DeleteGroupRequest(long groupId, long itemId) {
        super(VoidJDto.class);
        // The server address is read here, so a settings change after construction is not picked
        // up; group 5 and item 12 give .../group/5/12.
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/group/%d/%d",
                groupId, itemId);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
