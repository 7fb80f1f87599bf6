/*
 * Loads the technician list of one service shop, building the URL once in the constructor and
 * reusing it as both the request target and the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class TechnicianRequest extends AuthSpringAndroidSpiceRequest<TechnicianJDtoList> {

	final String url;
	private final long serviceShopId;

	public TechnicianRequest(long serviceShopId) {
		super(TechnicianJDtoList.class);
		this.serviceShopId = serviceShopId;
		String urlFormat = Settings.getServiceCarServerIp()
				+ "/api/v1/serviceShop/%d/technician";
		// Locale.US keeps the id in ASCII digits whatever the device locale; shop 7 gives
		// ".../api/v1/serviceShop/7/technician".
		this.url = String.format(Locale.US, urlFormat, this.serviceShopId);
	}

	@Override
	public TechnicianJDtoList loadDataFromNetwork() throws Exception {
		return loadDataFromNetwork(url, TechnicianJDtoList.class);
	}

	@Override
	public String createCacheKey() {
		return this.url;
	}
}
