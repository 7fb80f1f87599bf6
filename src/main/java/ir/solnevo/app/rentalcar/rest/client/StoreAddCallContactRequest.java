/*
 * Posts one call contact for a store and reports completion with an empty VoidJDto, discarding any
 * response body because no response type is passed. The URL is rebuilt from Settings.getServerIp()
 * on every load, so a changed server address is used on the next run.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class StoreAddCallContactRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private long storeId;
    private CallContactJDto dto;

    public StoreAddCallContactRequest(long storeId, CallContactJDto dto) {
        super(VoidJDto.class);
        this.storeId = storeId;
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/call";
        // For example storeId 12 gives .../api/v1/store/12/call, with ASCII digits from Locale.US.
        final String url = String.format(Locale.US, urlFormat, storeId);

        requestOverNetwork(url, null, HttpMethod.POST, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
