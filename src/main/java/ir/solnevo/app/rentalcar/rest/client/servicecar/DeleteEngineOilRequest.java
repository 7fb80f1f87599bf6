/*
 * Deletes one engine oil record through an authenticated DELETE and reports success as an empty
 * VoidJDto; the id is fixed at construction and the URL is formatted only when the request runs.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteEngineOilRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long engineOilId;

    public DeleteEngineOilRequest(long engineOilId) {
        super(VoidJDto.class);
        this.engineOilId = engineOilId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/engineOil/%d",
                engineOilId);
        // No body is sent; the id in the path alone selects the record.
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
