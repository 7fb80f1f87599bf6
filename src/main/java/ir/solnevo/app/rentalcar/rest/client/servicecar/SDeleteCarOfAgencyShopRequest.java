/*
 * Removes a car from one service shop by sending DELETE to a URL that holds both the car id and
 * the shop id. The constructor takes the car id first, and the URL uses that same order.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class SDeleteCarOfAgencyShopRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {

    private final long serviceShopId, carId;

    public SDeleteCarOfAgencyShopRequest(long carId, long serviceShopId) {
        super(VoidJDto.class);
        this.carId = carId;
        this.serviceShopId = serviceShopId;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // The format expects the car id and then the shop id, matching the order passed to
        // String.format. Locale.US keeps both in ASCII digits, so car 3 and shop 9 give
        // ".../car/3/serviceShop/9".
        String url = Settings.getServiceCarServerIp() + "/api/v1/car/%d/serviceShop/%d";

        requestOverNetwork(String.format(Locale.US, url, carId, serviceShopId),
                null, HttpMethod.DELETE);

        // The DELETE's return value is ignored, and a new VoidJDto signals that the call completed
        // without throwing.
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
