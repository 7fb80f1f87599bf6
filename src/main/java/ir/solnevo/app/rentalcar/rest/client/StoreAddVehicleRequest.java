/*
 * Posts a CarJDto to a store's car collection and returns the IdJDto the server answers with,
 * unlike the sibling add requests, which return an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.IdJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class StoreAddVehicleRequest extends AuthSpringAndroidSpiceRequest<IdJDto> {
    private long storeId;
    private CarJDto dto;

    public StoreAddVehicleRequest(long storeId, CarJDto dto) {
        super(IdJDto.class);
        this.storeId = storeId;
        this.dto = dto;
    }

    @Override
    public IdJDto loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/car";
        final String url = String.format(Locale.US, urlFormat, storeId);

        // Passing IdJDto.class as the response type makes the call's result the value of this
        // request; storeId 3 posts to .../api/v1/store/3/car.
        return requestOverNetwork(url, IdJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
