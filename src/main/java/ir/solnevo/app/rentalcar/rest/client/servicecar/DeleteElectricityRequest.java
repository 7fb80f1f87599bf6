/*
 * Sends an authenticated DELETE for one electricity service record and returns an empty VoidJDto
 * once the call finishes; the server address is read on each load, not at construction.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteElectricityRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long electricityServiceJDtoId;

    public DeleteElectricityRequest(long electricityServiceJDtoId) {
        super(VoidJDto.class);
        this.electricityServiceJDtoId = electricityServiceJDtoId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // Locale.US keeps the id in ASCII digits under any device locale, so id 42 gives
        // .../api/v1/electricityService/42.
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/electricityService/%d",
                electricityServiceJDtoId);
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
