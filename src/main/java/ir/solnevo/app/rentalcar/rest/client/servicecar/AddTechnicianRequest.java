/*
 * Registers a technician for one service shop on the service-car server. The shop id is formatted
 * into the path and the TechnicianJDto is posted as the body. The technician in the response is
 * parsed back as a TechnicianJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddTechnicianRequest  extends AuthSpringAndroidSpiceRequest<TechnicianJDto>{

    private final long serviceShopId;
    private final TechnicianJDto dto;

    public AddTechnicianRequest(long serviceShopId, TechnicianJDto dto) {
        super(TechnicianJDto.class);
        this.serviceShopId = serviceShopId;
        this.dto = dto;
    }

    @Override
    public TechnicianJDto loadDataFromNetwork() throws Exception {
        String str = Settings.getServiceCarServerIp() + "/api/v1/technician/%d";
        // Locale.US keeps the shop id in ASCII digits.
        return requestOverNetwork(String.format(Locale.US, str, serviceShopId), TechnicianJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
