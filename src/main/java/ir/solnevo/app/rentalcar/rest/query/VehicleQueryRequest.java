/*
 * Fetches query data for one car through an authenticated request. The constructor stores the car
 * id and adds a parameter with value 1 for each section flag that is true. The network load and
 * the cache key use the same car path, and the cache key also appends the current request
 * parameters, so the key depends on both the car and the chosen flags.
 */
package ir.solnevo.app.rentalcar.rest.query;

import ir.solnevo.app.rentalcar.data.model.jdto.CarQueryJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class VehicleQueryRequest extends AuthSpringAndroidSpiceRequest<CarQueryJDto> {

    private final long carId;

    public VehicleQueryRequest(long id, boolean car, boolean requirement, boolean feature, boolean favorite, boolean address, boolean call, boolean storeDetails) {
        super(CarQueryJDto.class);
        this.carId = id;
        // One boxed value is reused for every flag; a flag that is false adds no parameter at all
        // rather than sending 0.
        Integer one = 1;
        if (car)
            addRequestParam("car", one);
        if (requirement)
            addRequestParam("requirement", one);
        if (feature)
            addRequestParam("feature", one);
        if (favorite)
            addRequestParam("favorite", one);
        if (address)
            addRequestParam("address", one);
        if (call)
            addRequestParam("call", one);
        if (storeDetails)
            addRequestParam("storeDetails", one);
    }

    @Override
    public CarQueryJDto loadDataFromNetwork() throws Exception {
        // The server address comes from the settings at load time, so a changed address takes
        // effect on the next load; for id 42 the path becomes /api/v1/car/42/query.
        final String url = Settings.getServerIp() + "/api/v1/car/%d/query";
        return this.loadDataFromNetwork(String.format(Locale.US, url, carId), CarQueryJDto.class);
    }

    @Override
    public String createCacheKey() {
        // Locale.US keeps the id in ASCII digits so the key matches the formatted URL path.
        return String.format(Locale.US, "/api/v1/car/%d/query", carId) + "?" + getRequestParams();
    }
}
