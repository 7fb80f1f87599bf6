/*
 * Deletes one car from a store by sending DELETE to a path holding both ids. It returns an empty
 * VoidJDto once the call has come back without throwing.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class StoreDeleteVehicleRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    private long storeId;
    private long carId;

    public StoreDeleteVehicleRequest(long storeId, long carId) {
        super(VoidJDto.class);
        this.storeId = storeId;
        this.carId = carId;
        // A retry count of 5 lets the request be run again on failure, and each run targets the
        // same fixed path built from these two ids.
        this.setRetryCount(5);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/car/%d";
        final String url = String.format(Locale.US, urlFormat, storeId, carId);

        requestOverNetwork(url, null, HttpMethod.DELETE);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
