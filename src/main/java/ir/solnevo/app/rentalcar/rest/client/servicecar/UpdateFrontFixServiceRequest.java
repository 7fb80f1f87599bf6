/*
 * Sends an edited front fix service record with an authenticated PUT and returns the server's
 * reply as a FrontFixServiceJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateFrontFixServiceRequest extends AuthSpringAndroidSpiceRequest<FrontFixServiceJDto> {

	private final long carId;
	private final long frontServiceId;
	private final FrontFixServiceJDto dto;

	public UpdateFrontFixServiceRequest(long carId, long frontServiceId,
			FrontFixServiceJDto dto) {
		super(FrontFixServiceJDto.class);
		this.carId = carId;
		this.frontServiceId = frontServiceId;
		this.dto = dto;
		addRequestParam("carId", this.carId);
	}

	@Override
	public FrontFixServiceJDto loadDataFromNetwork() throws Exception {
		// Read from Settings on each call rather than in the constructor, so the request targets
		// whatever server address is configured when it runs.
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/frontFixService/%d";
		// frontServiceId 6 gives ".../api/v1/frontFixService/6", with Locale.US keeping the digits
		// ASCII.
		String url = String.format(Locale.US, uri, frontServiceId);
		return requestOverNetwork(url, FrontFixServiceJDto.class,
				HttpMethod.PUT, this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
