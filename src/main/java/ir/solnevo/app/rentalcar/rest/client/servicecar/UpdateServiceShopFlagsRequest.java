/*
 * Pushes a set of service shop flags with an authenticated PUT and reads the reply as a full
 * ServiceShopJDto, so the request body type and the response type differ.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopFlagsJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateServiceShopFlagsRequest extends AuthSpringAndroidSpiceRequest<ServiceShopJDto> {

	private final long serviceShopId;
	private final ServiceShopFlagsJDto body;

	public UpdateServiceShopFlagsRequest(long serviceShopId,
			ServiceShopFlagsJDto body) {
		// The class passed up is the response type, ServiceShopJDto, not the ServiceShopFlagsJDto
		// being sent.
		super(ServiceShopJDto.class);
		this.serviceShopId = serviceShopId;
		this.body = body;
	}

	@Override
	public ServiceShopJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/serviceShop/%d/flags";
		// Shop 2 gives ".../api/v1/serviceShop/2/flags", with Locale.US keeping the digits ASCII.
		String url = String.format(Locale.US, uri, serviceShopId);
		return requestOverNetwork(url, ServiceShopJDto.class, HttpMethod.PUT,
				body);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
