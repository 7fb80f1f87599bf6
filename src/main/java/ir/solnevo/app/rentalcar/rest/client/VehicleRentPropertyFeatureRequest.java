/*
 * Fetches the feature list of one car from the main server as a RentPropertyJDtoList. The car id
 * is put into the path at fetch time and also forms the cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.RentPropertyJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleRentPropertyFeatureRequest extends AuthSpringAndroidSpiceRequest<RentPropertyJDtoList> {

    private final long carId;

    public VehicleRentPropertyFeatureRequest(long carId){
        super(RentPropertyJDtoList.class);
        this.carId = carId;
    }
    @Override
    public RentPropertyJDtoList loadDataFromNetwork() throws Exception {
        // The server address is read on each fetch, and Locale.US keeps the id in ASCII digits.
        String str = Settings.getServerIp() + "/api/v1/car/%d/feature";
        return loadDataFromNetwork(String.format(Locale.US, str, carId), RentPropertyJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // For carId 42 the key is "car.id.feature=42". The "feature" prefix keeps it apart from
        // the requirement request, which returns the same list type for the same id.
        return "car.id.feature=" + carId;
    }
}
