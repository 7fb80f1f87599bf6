/*
 * Fetches the user of one service shop as a UserJDto, with the shop id placed in the URL path
 * rather than sent as a parameter.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class ServiceShopUserRequest extends AuthSpringAndroidSpiceRequest<UserJDto> {

    private final String url;

    public ServiceShopUserRequest(long serviceShopId) {
        super(UserJDto.class);

        String urlPattern = Settings.getServiceCarServerIp() + "/api/v1/serviceShop/%d/user";
        // Locale.US keeps %d in ASCII digits whatever the device locale is. For example, id 42
        // gives ".../api/v1/serviceShop/42/user".
        url = String.format(Locale.US, urlPattern, serviceShopId);
    }

    @Override
    public UserJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, UserJDto.class);
    }

    @Override
    public String createCacheKey() {
        // There are no parameters, so hashing the URL alone still gives each shop id its own key.
        return generateMD5Hash(url);
    }
}
