/*
 * Renames a group inside a service shop with an authenticated PUT that carries no body; the new
 * name goes as a request parameter and both ids go in the path.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateGroupRequest extends AuthSpringAndroidSpiceRequest<GroupJDto> {

	final String url;

	public UpdateGroupRequest(long serviceShopId, long groupId, String newName) {
		super(GroupJDto.class);
		// A null name is rejected before any parameter is added; an empty string passes.
		if (newName == null) {
			throw new IllegalArgumentException("newName is null");
		}
		addRequestParam("newName", newName);
		String theUri = Settings.getServiceCarServerIp() + "/api/v1/group/%d/%d";
		// Shop 3, group 9 gives ".../api/v1/group/3/9".
		url = String.format(Locale.US, theUri, serviceShopId, groupId);
	}

	@Override
	public GroupJDto loadDataFromNetwork() throws Exception {
		return requestOverNetwork(url, GroupJDto.class, HttpMethod.PUT);
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
