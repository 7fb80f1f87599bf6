/*
 * Looks up a user by username, passing the name as a request parameter on a fixed URL.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class UserRequest extends AuthSpringAndroidSpiceRequest<UserJDto> {

		final String url;

		public UserRequest(String username) {
			super(UserJDto.class);
			addRequestParam("username", username);
			url = Settings.getServiceCarServerIp() + "/api/v1/user";
		}

		@Override
		public UserJDto loadDataFromNetwork() throws Exception {
			return loadDataFromNetwork(url, UserJDto.class);
		}

		@Override
		public String createCacheKey() {
			// The URL is the same for every username, so the parameters are hashed in with it to
			// give each lookup its own key.
			return generateMD5Hash(url  + "?" + getRequestParams());
		}
	}
