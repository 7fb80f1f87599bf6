/*
 * Loads a single car as a CarJDto from the main server by id. The id is formatted into the path at
 * fetch time and reused for the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleRequest extends AuthSpringAndroidSpiceRequest<CarJDto> implements ClientCacheKey {

    private long carId;
    public VehicleRequest(long carId){
        super(CarJDto.class);
        this.carId = carId;
    }
    @Override
    public CarJDto loadDataFromNetwork() throws Exception {
        String str = Settings.getServerIp() + "/api/v1/car/%d";
        return loadDataFromNetwork(String.format(Locale.US, str, carId), CarJDto.class);
    }

    @Override
    public String createCacheKey() {
        // carId 42 gives "car.id=42". VehicleUpdateRequest sends its PUT to this same path.
        return "car.id=" + carId;
    }
}
