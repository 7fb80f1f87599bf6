/*
 * Deletes one car-wash service record on the service-car server by id, using HTTP DELETE. It
 * returns an empty VoidJDto and has the same shape as the belt-service delete.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class DeleteCarWashServiceRequest  extends AuthSpringAndroidSpiceRequest<VoidJDto>{

    private final long carWashServiceId;

    public DeleteCarWashServiceRequest(long carWashServiceId) {
        super(VoidJDto.class);
        this.carWashServiceId = carWashServiceId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/carWashService/%d";
        // Locale.US keeps the id in ASCII digits. If requestOverNetwork throws, the exception
        // propagates and no VoidJDto is built.
        requestOverNetwork(String.format(Locale.US, url, carWashServiceId), null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
