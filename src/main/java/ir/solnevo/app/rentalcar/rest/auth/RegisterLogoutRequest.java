/*
 * Sends a POST with no body to the register/logout endpoint, reads no typed response, and returns
 * an empty VoidJDto once the call completes.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import org.springframework.http.HttpMethod;

public class RegisterLogoutRequest
		extends AuthSpringAndroidSpiceRequest<VoidJDto> {
	
	
	public RegisterLogoutRequest() {
		super(VoidJDto.class);
	}
	
	@Override
	public VoidJDto loadDataFromNetwork()
			throws Exception {
		// Post Method 
		requestOverNetwork(Settings.getServerIp() + "/api/v1/register/logout",
				null, HttpMethod.POST);
		return new VoidJDto();
	}
	
	@Override
	public String createCacheKey() {
		// Returns null instead of a key, as the other write requests here do.
		return null;
	}
}
