/*
 * Sends an edited engine oil service record with an authenticated PUT and returns the server's
 * reply as an EngineOilServiceJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateEngineOilServiceRequest extends AuthSpringAndroidSpiceRequest<EngineOilServiceJDto> {

	private final long carId;
	private final long engineOilServiceId;
	private final EngineOilServiceJDto dto;

	public UpdateEngineOilServiceRequest(long carId, long engineOilServiceId,
			EngineOilServiceJDto dto) {
		super(EngineOilServiceJDto.class);
		this.carId = carId;
		this.engineOilServiceId = engineOilServiceId;
		this.dto = dto;
		// Registered in the constructor, so the car id is part of the request before
		// loadDataFromNetwork builds the path from engineOilServiceId alone.
		addRequestParam("carId", this.carId);
	}

	@Override
	public EngineOilServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/engineOil/%d";
		// The path segment is engineOil, not engineOilService; id 12 gives
		// ".../api/v1/engineOil/12".
		String url = String.format(Locale.US, uri, engineOilServiceId);
		return requestOverNetwork(url, EngineOilServiceJDto.class, HttpMethod.PUT,
				this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
