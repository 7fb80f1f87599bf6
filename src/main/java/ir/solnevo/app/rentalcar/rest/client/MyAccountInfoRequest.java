/*
 * Loads the current user's account as a MyAccountJDto from account/my through the inherited
 * loader, under a fixed cache key.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.MyAccountJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class MyAccountInfoRequest extends
        AuthSpringAndroidSpiceRequest<MyAccountJDto> {

    public MyAccountInfoRequest() {
        super(MyAccountJDto.class);
    }

    @Override
    public MyAccountJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp() + "/api/v1/account/my", MyAccountJDto.class);
    }

    @Override
    public String createCacheKey() {
        // The key is the path without the server address, so it stays the same if
        // Settings.getServerIp changes.
        return "/api/v1/account/my";
    }

}
