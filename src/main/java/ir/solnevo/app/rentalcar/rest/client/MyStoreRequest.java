/*
 * Loads the current user's stores as a StoreJDtoList from store/my, the same path that
 * MyStoreAddStoreRequest posts to and MyStoreUpdate puts to.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.StoreJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class MyStoreRequest extends
        AuthSpringAndroidSpiceRequest<StoreJDtoList> {

    public MyStoreRequest() {
        super(StoreJDtoList.class);
    }

    @Override
    public StoreJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp() + "/api/v1/store/my", StoreJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // A fixed key without the server address, since this request adds no parameters.
        return "/api/v1/store/my";
    }

}
