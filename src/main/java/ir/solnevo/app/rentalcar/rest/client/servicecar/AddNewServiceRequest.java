/*
 * Posts a new ServiceJDto for a car to the service-car server. The car id goes into the path. The
 * caller gets back the ServiceJDto parsed from the response, not the dto it sent.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddNewServiceRequest  extends AuthSpringAndroidSpiceRequest<ServiceJDto>{

    private final long carId;
    private final ServiceJDto dto;

    public AddNewServiceRequest(long carId, ServiceJDto dto) {
        super(ServiceJDto.class);
        this.carId = carId;
        this.dto = dto;
    }

    @Override
    public ServiceJDto loadDataFromNetwork() throws Exception {
       String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d/service";
        // Locale.US keeps the car id in ASCII digits. The server address is read on each fetch.
        return requestOverNetwork(String.format(Locale.US, url, carId), ServiceJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
