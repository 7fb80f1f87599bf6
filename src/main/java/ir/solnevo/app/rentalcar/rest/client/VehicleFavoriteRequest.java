/*
 * Asks the main server whether one car is a favorite and returns a BooleanJDto. The car id given
 * at construction goes into the URL path when the request runs, and the same id forms the cache
 * key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.BooleanJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleFavoriteRequest extends AuthSpringAndroidSpiceRequest<BooleanJDto>{
    private final long carId;

    public VehicleFavoriteRequest(long carId) {
        super(BooleanJDto.class);
        this.carId = carId;
    }

    @Override
    public BooleanJDto loadDataFromNetwork() throws Exception {
        String url = Settings.getServerIp() + "/api/v1/car/%d/favorite";
        return loadDataFromNetwork(String.format(Locale.US, url, carId), BooleanJDto.class);
    }

    @Override
    public String createCacheKey() {
        // For carId 42 the key is "car.id.favorite =42", so each car's flag is cached under its
        // own key.
        return "car.id.favorite =" + carId;
    }
}
