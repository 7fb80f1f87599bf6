/*
 * Sends an SMS account record for a service shop with an authenticated PUT and returns the
 * server's reply as an SmsAccountJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateSmsAccountRequest extends AuthSpringAndroidSpiceRequest<SmsAccountJDto> {

	private final long serviceShopId;
	private final SmsAccountJDto body;

	public UpdateSmsAccountRequest(long serviceShopId, SmsAccountJDto body) {
		super(SmsAccountJDto.class);
		this.serviceShopId = serviceShopId;
		this.body = body;
	}

	@Override
	public SmsAccountJDto loadDataFromNetwork() throws Exception {
		String uri = Settings.getServiceCarServerIp() + "/api/v1/sms/account/%d";
		// The account is addressed by shop id only; shop 11 gives ".../api/v1/sms/account/11",
		// with Locale.US keeping the digits ASCII.
		String url = String.format(Locale.US, uri, serviceShopId);
		return requestOverNetwork(url, SmsAccountJDto.class, HttpMethod.PUT,
				body);
	}

	@Override
	public String createCacheKey() {
		// Null key, as for the other update requests here.
		return null;
	}

}
