/*
 * Sends an edited tire service record with an authenticated PUT and returns the server's reply as
 * a TireServiceJDto; the car id is a request parameter and the record id is in the path.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateTireServiceRequest extends AuthSpringAndroidSpiceRequest<TireServiceJDto> {

	private final long carId;
	private final long tireServiceId;
	private final TireServiceJDto dto;

	public UpdateTireServiceRequest(long carId, long tireServiceId, TireServiceJDto dto) {
		super(TireServiceJDto.class);
		this.carId = carId;
		this.tireServiceId = tireServiceId;
		this.dto = dto;
		addRequestParam("carId", this.carId);
	}

	@Override
	public TireServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/tireService/%d";
		// tireServiceId 9 gives ".../api/v1/tireService/9"; Locale.US keeps the digits ASCII under
		// any default locale.
		String url = String.format(Locale.US, uri, tireServiceId);
		return requestOverNetwork(url, TireServiceJDto.class, HttpMethod.PUT,
				this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
