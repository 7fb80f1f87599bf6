/*
 * Sends an edited belt service record with an authenticated PUT and returns the server's reply as
 * a BeltServiceJDto; the record id goes in the path and the car id as a request parameter.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateBeltServiceRequest extends AuthSpringAndroidSpiceRequest<BeltServiceJDto> {

	private final long carId;
	private final long beltServiceId;
	private final BeltServiceJDto dto;

	public UpdateBeltServiceRequest(long carId, long beltServiceId,
			BeltServiceJDto dto) {
		super(BeltServiceJDto.class);
		this.carId = carId;
		this.beltServiceId = beltServiceId;
		this.dto = dto;
		addRequestParam("carId", this.carId);
	}

	@Override
	public BeltServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/beltService/%d";
		// Formatted at send time with Locale.US, so the server address from Settings is read when
		// the request runs, and id 15 yields ".../api/v1/beltService/15".
		String url = String.format(Locale.US, uri, beltServiceId);
		return requestOverNetwork(url, BeltServiceJDto.class, HttpMethod.PUT,
				this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
