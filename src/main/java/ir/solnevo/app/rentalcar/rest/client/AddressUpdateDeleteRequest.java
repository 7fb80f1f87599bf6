/*
 * Deletes or updates one address depending on deleteFlag, and returns an empty VoidJDto. A delete
 * goes through the owning store's path. An update targets the address by its own id and sends the
 * whole dto as the PUT body.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddressUpdateDeleteRequest extends
        AuthSpringAndroidSpiceRequest<VoidJDto> {

    private long storeId;
    private AddressJDto dto;
    private boolean deleteFlag;

    /**
     * dto must be non-null in both modes because its id is read either way. storeId is used only
     * when deleting.
     */
    public AddressUpdateDeleteRequest(long storeId, AddressJDto dto, boolean deleteFlag) {
        super(VoidJDto.class);
        this.storeId = storeId;
        this.dto = dto;
        this.deleteFlag = deleteFlag;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        if (deleteFlag) {
            // For storeId 7 and address id 42 this gives the server address followed by
            // /api/v1/store/7/address/42.
            String url = String.format(Locale.US, Settings.getServerIp() + "/api/v1/store/%d/address/%d", storeId, dto.getId());
            requestOverNetwork(url, null, HttpMethod.DELETE);
        }
        else {
            String url = String.format(Locale.US, Settings.getServerIp() + "/api/v1/address/%d", dto.getId());
            requestOverNetwork(url, null, HttpMethod.PUT, dto);
        }
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
