/*
 * Updates the current user's store by PUTting the whole StoreJDto to store/my. Unlike the address
 * and call updates, no id goes into the URL, so the path is the same for every store.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class MyStoreUpdate extends
        AuthSpringAndroidSpiceRequest<VoidJDto> {

    private StoreJDto dto;

    public MyStoreUpdate(StoreJDto dto) {
        super(VoidJDto.class);
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // Nothing from the reply is used, and a fresh VoidJDto is returned.
        requestOverNetwork(Settings.getServerIp() + "/api/v1/store/my", null, HttpMethod.PUT, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
