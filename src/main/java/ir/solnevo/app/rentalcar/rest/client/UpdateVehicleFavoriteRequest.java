/*
 * Adds or removes a favorite mark on a car through one URL, choosing the HTTP method from
 * deleteFlag, and returns an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class UpdateVehicleFavoriteRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    final long carId;
    /**
     * When true, DELETE is sent to remove the mark; when false, POST is sent to add it.
     */
    final boolean deleteFlag;

    public UpdateVehicleFavoriteRequest(long carId, boolean deleteFlag) {
        super(VoidJDto.class);
        this.carId = carId;
        this.deleteFlag = deleteFlag;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // DELETE or POST /api/v1/car/{carId}/favorite
        final String urlFormat = Settings.getServerIp() + "/api/v1/car/%d/favorite";
        // For example carId 42 gives .../api/v1/car/42/favorite for both methods, and neither
        // method sends a body.
        String url = String.format(Locale.US, urlFormat, carId);

        if (deleteFlag) {
            requestOverNetwork(url, null, HttpMethod.DELETE);
        } else {
            requestOverNetwork(url, null, HttpMethod.POST);
        }

        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
