/*
 * Fetches one SMS account as an SmsAccountJDto, addressed by the account id in the URL path.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class SmsAccountRequest extends AuthSpringAndroidSpiceRequest<SmsAccountJDto> {

    final String url;
    public SmsAccountRequest(long accountId) {
        super(SmsAccountJDto.class);
        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/sms/account/%d";
        // Locale.US keeps the id in ASCII digits. For example, account 7 gives
        // ".../api/v1/sms/account/7".
        url = String.format(Locale.US,urlPattern,accountId);
    }

    @Override
    public SmsAccountJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, SmsAccountJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The id is already in the URL, so the key differs per account without any parameters.
        return generateMD5Hash(url);
    }
}
