/*
 * Replaces the page content of a profile with an authenticated PUT, sending the given
 * ProfilePageJDto as the body and returning the server's version of it.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateMyProfilePageRequest extends AuthSpringAndroidSpiceRequest<ProfilePageJDto> {

	final String url;
	private final ProfilePageJDto body;

	public UpdateMyProfilePageRequest(long profileId, ProfilePageJDto body) {
		super(ProfilePageJDto.class);
		this.body = body;
		String uri = Settings.getServiceCarServerIp() + "/api/v1/profilePage/%d/page";
		// Built once here, so a server address changed in Settings afterwards is not picked up;
		// profile 8 gives ".../api/v1/profilePage/8/page".
		url = String.format(Locale.US, uri, profileId);
	}

	@Override
	public ProfilePageJDto loadDataFromNetwork() throws Exception {
		return requestOverNetwork(url, ProfilePageJDto.class, HttpMethod.PUT,
				body);
	}

	@Override
	public String createCacheKey() {
		return null;
	}
}
