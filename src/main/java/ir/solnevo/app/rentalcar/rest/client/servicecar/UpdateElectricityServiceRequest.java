/*
 * Sends an edited electricity service record with an authenticated PUT and returns the server's
 * reply as an ElectricityServiceJDto, placing the record id in the path and the car id in a
 * request parameter.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateElectricityServiceRequest extends AuthSpringAndroidSpiceRequest<ElectricityServiceJDto> {

	private final long carId;
	private final long electricityId;
	private final ElectricityServiceJDto dto;

	public UpdateElectricityServiceRequest(long carId, long electricityId,
			ElectricityServiceJDto dto) {
		super(ElectricityServiceJDto.class);
		this.carId = carId;
		this.electricityId = electricityId;
		this.dto = dto;
		addRequestParam("carId", this.carId);
	}

	@Override
	public ElectricityServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/electricityService/%d";
		// Locale.US keeps the digits ASCII under any default locale; electricityId 4 gives
		// ".../api/v1/electricityService/4".
		String url = String.format(Locale.US, uri, electricityId);
		// The dto passed to the constructor is the PUT body, and the parsed reply is returned as
		// is.
		return requestOverNetwork(url, ElectricityServiceJDto.class,
				HttpMethod.PUT, this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
