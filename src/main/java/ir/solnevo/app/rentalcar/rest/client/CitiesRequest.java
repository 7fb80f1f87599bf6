/*
 * Loads the cities of one state as a CitiesJDtoList from that state's city path, and keys the
 * cache by the state id alone.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.CitiesJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class CitiesRequest extends
        AuthSpringAndroidSpiceRequest<CitiesJDtoList> implements ClientCacheKey {

    final long stateId;

    public CitiesRequest(long stateId) {
        super(CitiesJDtoList.class);
        this.stateId = stateId;
    }

    @Override
    public CitiesJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(String.format(Locale.US, Settings.getServerIp()  + "/api/v1/state/%d/city", stateId), CitiesJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // For stateId 5 the key is "state=5,city". The server address is not part of it.
        return String.format(Locale.US, "state=%d,city", stateId);
    }
}
