/*
 * Deletes one tire service record with an authenticated DELETE and returns an empty VoidJDto,
 * formatting the URL from the current server address each time the request is loaded.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteTireServiceRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long tireServiceJDtoId;

    public DeleteTireServiceRequest(long tireServiceJDtoId) {
        super(VoidJDto.class);
        this.tireServiceJDtoId = tireServiceJDtoId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // Locale.US fixes the digits regardless of device locale, so id 9 becomes
        // .../api/v1/tireService/9.
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/tireService/%d",
                tireServiceJDtoId);
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
