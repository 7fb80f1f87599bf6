/*
 * Registers an agency for a given user id by POSTing a RegisterAgencyBodyJDto to a URL that
 * carries that id. The URL is built inside loadDataFromNetwork, so the server address is read from
 * Settings at send time, not at construction.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class RegisterAgencyRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private final RegisterAgencyBodyJDto body;
    private final long userId;

    public RegisterAgencyRequest(long userId, RegisterAgencyBodyJDto body) {
        super(VoidJDto.class);
        this.userId = userId;
        this.body = body;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {

        // Locale.US keeps the user id in ASCII digits, so user 15 gives
        // ".../api/v1/register/15/new". The reply is not used, and the returned VoidJDto only
        // signals that the call did not throw.
        requestOverNetwork(String.format(Locale.US,Settings.getServiceCarServerIp() + "/api/v1/register/%d/new", userId),
                null, HttpMethod.POST, body);

        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
