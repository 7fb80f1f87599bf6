/*
 * Fetches the user profile at user/info/my using the given username and password, and records in
 * the inherited authenticationDetails whether that fetch succeeded. The constructor seeds those
 * details as not authenticated. A successful loadDataFromNetwork replaces them, through
 * setUserJDto, with details marked authenticated that carry the returned user.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

public class MyUserLoginRequest extends
        AuthSpringAndroidSpiceRequest<UserJDto> {

    private final String username;
    private final String password;

    public MyUserLoginRequest(String username, String password) {
        super(UserJDto.class);
        this.username = username;
        this.password = password;
        setPriority(0);
        // Details start with isAuthenticated false and stay that way if the network call throws,
        // because setUserJDto runs only after it returns.
        authenticationDetails = new UserAuthenticationDetails(username, password, this.type, null, null, false);
    }

    @Override
    public UserJDto loadDataFromNetwork() throws Exception {
        UserJDto userDto = requestOverNetwork(Settings.getServerIp() + "/api/v1/user/info/my",
                UserJDto.class, HttpMethod.GET);

        setUserJDto(userDto);
        return userDto;
    }

    public void setUserJDto(UserJDto userDto) {
        // A new instance is built rather than changed in place, because isAuthenticated is final.
        authenticationDetails = new UserAuthenticationDetails(username, password, this.type, null, null, true);
        this.authenticationDetails.setUserDto(userDto);
    }

    public String getUsername() {
        return username;
    }

    public boolean isResponse401() {
        // Gives false when responseStatus is null or holds any status other than 401.
        return responseStatus == HttpStatus.UNAUTHORIZED;
    }

    @Override
    public String createCacheKey() {
        return "auth:/api/v1/user/info/my";
    }
}
