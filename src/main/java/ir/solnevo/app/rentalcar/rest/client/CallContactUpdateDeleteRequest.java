/*
 * Deletes or updates one call contact at the same call/{id} URL. deleteFlag switches only the HTTP
 * method: DELETE with no body, or PUT with the contact itself as the body.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class CallContactUpdateDeleteRequest extends
        AuthSpringAndroidSpiceRequest<VoidJDto> {

    private CallContactJDto call;
    private boolean deleteFlag;

    public CallContactUpdateDeleteRequest(CallContactJDto call, boolean deleteFlag) {
        super(VoidJDto.class);
        this.call = call;
        this.deleteFlag = deleteFlag;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // call must be non-null even for a delete, since its id builds the URL. Locale.US keeps
        // the id in ASCII digits whatever the device locale.
        String url = String.format(Locale.US, Settings.getServerIp() + "/api/v1/call/%d", call.getId());
        if (deleteFlag)
            requestOverNetwork(url, null, HttpMethod.DELETE);
        else
            requestOverNetwork(url, null, HttpMethod.PUT, call);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
