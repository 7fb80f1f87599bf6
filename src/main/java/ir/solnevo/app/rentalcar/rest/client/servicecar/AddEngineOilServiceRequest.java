/*
 * Records an engine-oil service for a car on the service-car server, whose address comes from
 * Settings.getServiceCarServerIp rather than the main server. The car id goes into the path, and
 * the EngineOilServiceJDto is sent as the POST body. An empty VoidJDto is returned once the call
 * comes back.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddEngineOilServiceRequest  extends AuthSpringAndroidSpiceRequest<VoidJDto>{

    private final long carId;
    private final EngineOilServiceJDto dto;

    public AddEngineOilServiceRequest(long carId, EngineOilServiceJDto dto) {
        super(VoidJDto.class);
        this.carId = carId;
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d/service/engineOil";
        // Locale.US keeps the id in ASCII digits. Null is passed as the response type, and the
        // call's return value is ignored.
        requestOverNetwork(String.format(Locale.US, url, carId), null, HttpMethod.POST, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
