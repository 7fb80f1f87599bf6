/*
 * Registers an agency for the current account by POSTing the given RegisterAgencyBodyJDto to the
 * register/my endpoint. Null is passed as the response type and the call's return value is
 * ignored. A new VoidJDto is returned instead, so callers get a non-null result whenever the POST
 * completes without throwing.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class RegisterAgencyMyRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private final RegisterAgencyBodyJDto body;

    public RegisterAgencyMyRequest(RegisterAgencyBodyJDto body) {
        super(VoidJDto.class);
        this.body = body;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {

        requestOverNetwork(Settings.getServiceCarServerIp() + "/api/v1/register/my/new",
                null, HttpMethod.POST, body);

        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        // This write request returns null rather than a cache key.
        return null;
    }
}
