/*
 * Sends an edited gear oil service record with an authenticated PUT and returns the server's reply
 * as a GearOilServiceJDto; the car id rides along as a request parameter.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateGearOilServiceRequest extends AuthSpringAndroidSpiceRequest<GearOilServiceJDto> {

	private final long carId;
	private final long gearOilServiceId;
	private final GearOilServiceJDto dto;

	public UpdateGearOilServiceRequest(long carId, long gearOilServiceId,
			GearOilServiceJDto dto) {
		super(GearOilServiceJDto.class);
		this.carId = carId;
		this.gearOilServiceId = gearOilServiceId;
		this.dto = dto;
		addRequestParam("carId", this.carId);
	}

	@Override
	public GearOilServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/gearOil/%d";
		// The path uses gearOil rather than gearOilService; id 3 under Locale.US gives
		// ".../api/v1/gearOil/3".
		String url = String.format(Locale.US, uri, gearOilServiceId);
		return requestOverNetwork(url, GearOilServiceJDto.class,
				HttpMethod.PUT, this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
