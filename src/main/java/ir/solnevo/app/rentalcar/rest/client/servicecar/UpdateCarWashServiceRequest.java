/*
 * Sends an edited car wash service record with an authenticated PUT and returns the server's reply
 * as a CarWashServiceJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateCarWashServiceRequest extends AuthSpringAndroidSpiceRequest<CarWashServiceJDto> {

	private final long carId;
	private final long carWashServiceId;
	private final CarWashServiceJDto dto;

	public UpdateCarWashServiceRequest(long carId, long carWashServiceId,
			CarWashServiceJDto dto) {
		super(CarWashServiceJDto.class);
		this.carId = carId;
		this.carWashServiceId = carWashServiceId;
		this.dto = dto;
		// The car id is attached as a request parameter here, since the path built later carries
		// only the wash record id.
		addRequestParam("carId", this.carId);
	}

	@Override
	public CarWashServiceJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/carWashService/%d";
		String url = String.format(Locale.US, uri, carWashServiceId);
		return requestOverNetwork(url, CarWashServiceJDto.class, HttpMethod.PUT,
				this.dto);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
