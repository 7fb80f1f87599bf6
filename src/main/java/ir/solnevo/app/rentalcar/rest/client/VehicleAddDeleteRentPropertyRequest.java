/*
 * Adds or removes a batch of rent properties on a car, with two flags picking the target list and
 * the HTTP method. The same EditRentPropertyJDtoList is sent as the body either way, and the
 * request builds its own RestTemplate with a bounded connect timeout.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.EditRentPropertyJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.CustomSimpleClientHttpRequestFactory;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VehicleAddDeleteRentPropertyRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private long carId;
    private EditRentPropertyJDtoList properties;
    /**
     * When true, the car's feature list is the target; when false, its requirement list is.
     */
    private boolean isFeature;
    /**
     * When true, POST adds the properties; when false, DELETE removes them, still carrying the
     * list as its body.
     */
    private boolean isAdd;

    public VehicleAddDeleteRentPropertyRequest(long carId,
                                               EditRentPropertyJDtoList properties,
                                               boolean isFeature, boolean isAdd) {
        super(VoidJDto.class);
        this.carId = carId;
        this.properties = properties;
        this.isFeature = isFeature;
        this.isAdd = isAdd;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url;
        if (isFeature) {
            final String urlFormat = Settings.getServerIp() + "/api/v1/car/%d/feature";
            url = String.format(Locale.US, urlFormat, carId);
        } else {
            final String urlFormat = Settings.getServerIp() + "/api/v1/car/%d/requirement";
            url = String.format(Locale.US, urlFormat, carId);
        }

        // For example carId 8 with both flags false sends DELETE to .../api/v1/car/8/requirement
        // with the list.
        requestOverNetwork(url, null, isAdd ? HttpMethod.POST : HttpMethod.DELETE, properties);
        return new VoidJDto();
    }

    @Override
    public RestTemplate getRestTemplate() {
        CustomSimpleClientHttpRequestFactory customHttpRequestFactory =
                new CustomSimpleClientHttpRequestFactory();

        customHttpRequestFactory.setConnectTimeout(5000);

        // super.getRestTemplate() is never called, so only this factory and the Jackson converter
        // apply, and a new template is built on each call with connect capped at 5000 ms.
        RestTemplate result = new RestTemplate(customHttpRequestFactory);
        result.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        return result;
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
