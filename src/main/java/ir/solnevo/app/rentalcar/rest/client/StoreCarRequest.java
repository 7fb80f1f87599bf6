/*
 * Fetches the cars of one store as a CarJDtoList, reading the path that StoreAddVehicleRequest
 * posts to.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.CarJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class StoreCarRequest extends AuthSpringAndroidSpiceRequest<CarJDtoList> {
    final long storeId;

    public StoreCarRequest(long storeId) {
        super(CarJDtoList.class);
        this.storeId = storeId;
    }

    @Override
    public CarJDtoList loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/car";
        final String url = String.format(Locale.US, urlFormat, storeId);

        return loadDataFromNetwork(url, CarJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Keys differ per store only through the prefix, as the literal %d is never replaced:
        // storeId 3 gives store/3//api/v1/store/%d/call's counterpart
        // store/3//api/v1/store/%d/car.
        return "store/" + storeId + "//api/v1/store/%d/car";
    }

}
