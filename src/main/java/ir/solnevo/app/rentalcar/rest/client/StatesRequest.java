/*
 * Loads all states as a StateJDtoList from the state endpoint, and caches them under a hash of the
 * URL plus the request parameters.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class StatesRequest extends
        AuthSpringAndroidSpiceRequest<StateJDtoList> implements ClientCacheKey {

    private String url = Settings.getServerIp() + "/api/v1/state";

    public StatesRequest() {
        super(StateJDtoList.class);
    }

    @Override
    public StateJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, StateJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The URL is fixed at construction and includes the server address, so the key changes
        // when Settings.getServerIp does.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
