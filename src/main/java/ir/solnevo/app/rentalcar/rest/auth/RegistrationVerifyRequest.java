/*
 * Confirms a registration by POSTing the username and verification code as a body, and returns the
 * user the server sends back. Its authentication details always come from the stored guest
 * credential, because the getter builds them fresh from Settings and the setter discards whatever
 * it is given.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import org.springframework.http.HttpMethod;

public class RegistrationVerifyRequest
		extends AuthSpringAndroidSpiceRequest<UserJDto> {
	
	private final String username;
	private final String code;

	public RegistrationVerifyRequest(String username, String code) {
		super(UserJDto.class);
		this.username = username;
		this.code = code;
		setPriority(0);
	}

	@Override
	public UserJDto loadDataFromNetwork()
			throws Exception {
		UserJDto userDto = requestOverNetwork(Settings.getServerIp() + "/api/v1/register/verify",
				UserJDto.class, HttpMethod.POST, new VerifyBody(username, code));
		return userDto;
	}
	
	@Override
	public String createCacheKey() {
		return null;
	}
	
	@Override
	protected UserAuthenticationDetails getAuthenticationDetails() {
		String[] credentials = Settings.getGuestCredential();

		// Expects getGuestCredential to return at least two entries, with the username at index 0
		// and the password at index 1. A shorter array throws ArrayIndexOutOfBoundsException.
		return new UserAuthenticationDetails(credentials[0], credentials[1], this.type, null, null, false);
	}

	@Override
	protected void setAuthenticationDetails(UserAuthenticationDetails authenticationDetails) {

	}

	/**
	 * Holds exactly the two values that make up the verify POST body.
	 */
	private class VerifyBody{


		private String username;
		private String code;

		public VerifyBody(String username,String code) {
			this.username=username;
			this.code=code;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
