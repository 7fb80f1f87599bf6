/*
 * Edits the caller's own service shop by sending a partly filled ServiceShopJDto with an
 * authenticated PUT to the serviceShop/my path. The constructor copies in only the fields the
 * caller supplied, and the reply is the server's ServiceShopJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateServiceShopRequest extends AuthSpringAndroidSpiceRequest<ServiceShopJDto>{

	private final ServiceShopJDto shop;
	private final long serviceShopId;

	public UpdateServiceShopRequest(long serviceShopId, String title, String smallTitle, AddressJDto addressJDto) {
		super(ServiceShopJDto.class);
		this.serviceShopId = serviceShopId;

		shop = new ServiceShopJDto();
		// Null and empty titles are both skipped, so passing "" leaves that field unset in the
		// body rather than setting it to an empty string.
		if (title != null && !title.isEmpty()) {
			shop.setTitle(title);
		}
		if (smallTitle != null && !smallTitle.isEmpty()) {
			shop.setSmallTitle(smallTitle);
		}
		// A null address is likewise left unset.
		if (addressJDto != null) {
			shop.setAddress(addressJDto);
		}
	}

	@Override
	public ServiceShopJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp()
				+ "/api/v1/serviceShop/my/%d";
		String url = String.format(Locale.US, uri, serviceShopId);
		return requestOverNetwork(url, ServiceShopJDto.class, HttpMethod.PUT,
				shop);
	}

	@Override
	public String createCacheKey() {
		return null;
	}

}
