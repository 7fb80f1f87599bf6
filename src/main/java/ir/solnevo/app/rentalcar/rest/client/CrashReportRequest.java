/*
 * Sends a crash report by POSTing the given CrashJDto to the error endpoint, and returns an empty
 * VoidJDto. Nothing from the reply is used, and createCacheKey returns null as the other write
 * requests do.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class CrashReportRequest extends
        AuthSpringAndroidSpiceRequest<VoidJDto> {

    /**
     * Kept until loadDataFromNetwork runs, then sent as the POST body.
     */
    private final CrashJDto body;

    public CrashReportRequest(CrashJDto body) {
        super(VoidJDto.class);
        this.body = body;
    }


    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        requestOverNetwork(Settings.getServerIp() + "/api/v1/error", null, HttpMethod.POST,
                body);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
