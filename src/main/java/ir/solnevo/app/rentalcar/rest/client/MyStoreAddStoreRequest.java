/*
 * Creates a store for the current user by POSTing the StoreJDto to store/my. The server's reply is
 * returned parsed as an IdJDto instead of being discarded.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.IdJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class MyStoreAddStoreRequest extends
        AuthSpringAndroidSpiceRequest<IdJDto> {

    /**
     * Sent unchanged as the request body. The same path is read by MyStoreRequest and written by
     * MyStoreUpdate.
     */
    private StoreJDto dto;

    public MyStoreAddStoreRequest(StoreJDto dto) {
        super(IdJDto.class);
        this.dto = dto;
    }

    @Override
    public IdJDto loadDataFromNetwork() throws Exception {
        return requestOverNetwork(Settings.getServerIp() + "/api/v1/store/my",
                IdJDto.class, HttpMethod.POST, dto);
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
