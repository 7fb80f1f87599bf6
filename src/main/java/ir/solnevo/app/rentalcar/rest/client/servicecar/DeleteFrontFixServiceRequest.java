/*
 * Issues an authenticated DELETE against the front fix service record named by the constructor id,
 * returning an empty VoidJDto because null is passed as the response type.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteFrontFixServiceRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long frontFixServiceJDtoId;

    public DeleteFrontFixServiceRequest(long frontFixServiceJDtoId) {
        super(VoidJDto.class);
        this.frontFixServiceJDtoId = frontFixServiceJDtoId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // With Locale.US an id of 7 formats as .../api/v1/frontFixService/7 even when the default
        // locale uses other digits.
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/frontFixService/%d",
                frontFixServiceJDtoId);
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
