/*
 * Starts registration for a mobile number by POSTing to the register endpoint. The number goes as
 * the "mobile" request parameter, not as a body.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import org.springframework.http.HttpMethod;

public class RegistrationRequest
		extends AuthSpringAndroidSpiceRequest<VoidJDto> {
	
	

	public RegistrationRequest(String mobile) {
		super(VoidJDto.class);
		// Set in the constructor so the parameter is in place before loadDataFromNetwork runs.
		addRequestParam("mobile", mobile);
	}
	
	@Override
	public VoidJDto loadDataFromNetwork()
			throws Exception {
		// Post Method 
		requestOverNetwork(Settings.getServerIp() + "/api/v1/register",
				null, HttpMethod.POST);
		return new VoidJDto();
	}
	
	@Override
	public String createCacheKey() {
		return null;
	}
}
