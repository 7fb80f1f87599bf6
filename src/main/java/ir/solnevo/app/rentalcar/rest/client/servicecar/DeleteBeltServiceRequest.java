/*
 * Deletes one belt-service record on the service-car server by id, using HTTP DELETE. The response
 * is not read, and an empty VoidJDto is returned once the call comes back without throwing.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteBeltServiceRequest extends AuthSpringAndroidSpiceRequest<VoidJDto>{

    private final long beltServiceId;

    public DeleteBeltServiceRequest(long beltServiceId) {
        super(VoidJDto.class);
        this.beltServiceId = beltServiceId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/beltService/%d";
        // Locale.US keeps the id in ASCII digits. If this call throws, the exception propagates
        // and no VoidJDto is returned.
        requestOverNetwork(String.format(Locale.US, url, beltServiceId), null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
