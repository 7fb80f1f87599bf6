/*
 * Fetches one car's requirement list from the main server as a RentPropertyJDtoList. It works like
 * the feature request but uses the /requirement path and its own cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.RentPropertyJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleRentPropertyRequirementRequest extends AuthSpringAndroidSpiceRequest<RentPropertyJDtoList> implements ClientCacheKey {

    private long carId;

    public VehicleRentPropertyRequirementRequest(long carId){
        super(RentPropertyJDtoList.class);
        this.carId = carId;
    }
    @Override
    public RentPropertyJDtoList loadDataFromNetwork() throws Exception {
        String strUrl = Settings.getServerIp() + "/api/v1/car/%d/requirement";
        return loadDataFromNetwork(String.format(Locale.US, strUrl, carId), RentPropertyJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // For carId 42 the key is "car.id.requirement=42". It differs from "car.id.feature=42" and
        // "car.id=42", so the three cached results for one car do not overwrite each other.
        return "car.id.requirement=" + carId;
    }
}
