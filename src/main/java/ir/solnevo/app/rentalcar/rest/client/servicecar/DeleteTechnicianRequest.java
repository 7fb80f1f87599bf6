/*
 * Sends an authenticated DELETE for one technician and yields an empty VoidJDto; the id is
 * captured at construction and the server address is looked up at load time.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteTechnicianRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private final long technicianId;

    public DeleteTechnicianRequest(long technicianId) {
        super(VoidJDto.class);
        this.technicianId = technicianId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/technician/%d",
                technicianId);
        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        // Null for every instance, unlike the list requests here that hash their URL into a key.
        return null;
    }
}
