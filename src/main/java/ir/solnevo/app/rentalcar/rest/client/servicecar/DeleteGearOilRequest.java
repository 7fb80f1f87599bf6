/*
 * Removes one gear oil service record with an authenticated DELETE to /api/v1/gearOil/{id}, using
 * the id held since construction, and returns a fresh empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteGearOilRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long gearOilServiceId;

    public DeleteGearOilRequest(long gearOilServiceId) {
        super(VoidJDto.class);
        this.gearOilServiceId = gearOilServiceId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/gearOil/%d",
                gearOilServiceId);
        // Null as the response type means nothing in the reply is read; if the call returns, the
        // result is the empty VoidJDto below, not server data.
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
