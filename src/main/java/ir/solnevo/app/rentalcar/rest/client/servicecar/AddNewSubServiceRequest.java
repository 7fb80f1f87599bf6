/*
 * Adds a sub-service under an existing service on the service-car server. serviceId picks the
 * parent service in the path, serviceShopId and carId go as request parameters, and the
 * ServiceJDto is the POST body. The parsed response comes back as a ServiceJDto.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddNewSubServiceRequest  extends AuthSpringAndroidSpiceRequest<ServiceJDto>{

    private final long serviceId;
    private final ServiceJDto dto;

    public AddNewSubServiceRequest(long serviceShopId, long carId, long serviceId, ServiceJDto dto) {
        super(ServiceJDto.class);
        this.serviceId = serviceId;
        this.dto = dto;
        // serviceShopId and carId are used only as request parameters, so they are not kept as
        // fields.
        addRequestParam("serviceShopId", serviceShopId);
        addRequestParam("carId", carId);
    }

    @Override
    public ServiceJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServiceCarServerIp() + "/api/v1/service/%d/sub/add";
        return requestOverNetwork(String.format(Locale.US, url, serviceId), ServiceJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
