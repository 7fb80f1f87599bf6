/*
 * Posts one address for a store and reports completion with an empty VoidJDto, since no response
 * type is passed and nothing is read back. The store id goes into the URL path and the AddressJDto
 * travels as the request body.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class StoreAddAddressRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private long storeId;
    private AddressJDto dto;

    public StoreAddAddressRequest(long storeId, AddressJDto dto) {
        super(VoidJDto.class);
        this.storeId = storeId;
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/address";
        // Locale.US keeps the %d digits ASCII whatever the device locale, so storeId 7 yields
        // .../api/v1/store/7/address.
        final String url = String.format(Locale.US, urlFormat, storeId);

        requestOverNetwork(url, null, HttpMethod.POST, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
