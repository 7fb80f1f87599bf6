/*
 * Loads the current user's profile as a UserJDto from user/info/my with the inherited loader. It
 * does not touch authenticationDetails the way MyUserLoginRequest does.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class MyUserInfoRequest extends
        AuthSpringAndroidSpiceRequest<UserJDto> {

    public MyUserInfoRequest() {
        super(UserJDto.class);
    }

    @Override
    public UserJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(Settings.getServerIp() + "/api/v1/user/info/my", UserJDto.class);
    }

    @Override
    public String createCacheKey() {
        // Unlike MyUserLoginRequest's "auth:" key for the same path, this key includes the server
        // address.
        return Settings.getServerIp() + "/api/v1/user/info/my";
    }

}
