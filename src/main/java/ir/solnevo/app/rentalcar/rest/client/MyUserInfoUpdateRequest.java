/*
 * Saves changes to the current user's profile by PUTting the UserJDto to user/info/my, the path
 * that MyUserInfoRequest and MyUserLoginRequest read from, and returns an empty VoidJDto.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import org.springframework.http.HttpMethod;

public class MyUserInfoUpdateRequest extends
        AuthSpringAndroidSpiceRequest<VoidJDto> {

    private UserJDto dto;

    public MyUserInfoUpdateRequest(UserJDto dto) {
        super(VoidJDto.class);
        this.dto = dto;
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // The reply is not read. Success means only that requestOverNetwork returned without
        // throwing.
        requestOverNetwork(Settings.getServerIp() + "/api/v1/user/info/my", null, HttpMethod.PUT, dto);
        return new VoidJDto();
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
