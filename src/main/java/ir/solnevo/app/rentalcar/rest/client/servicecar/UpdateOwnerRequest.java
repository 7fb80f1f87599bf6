/*
 * Sends a car owner record with an authenticated PUT to a path keyed by the service shop id,
 * returning the server's reply as a CarOwnerJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateOwnerRequest extends AuthSpringAndroidSpiceRequest<CarOwnerJDto> {

	private final long serviceShopId;
	private final CarOwnerJDto body;

	public UpdateOwnerRequest(long serviceShopId, CarOwnerJDto body) {
		super(CarOwnerJDto.class);
		this.serviceShopId = serviceShopId;
		this.body = body;
	}

	@Override
	public CarOwnerJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp() + "/api/v1/owner/%d";
		// The path carries only serviceShopId, so shop 5 yields ".../api/v1/owner/5" whatever
		// owner the body describes.
		String url = String.format(Locale.US, uri, serviceShopId);
		return requestOverNetwork(url, CarOwnerJDto.class, HttpMethod.PUT,
				body);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
