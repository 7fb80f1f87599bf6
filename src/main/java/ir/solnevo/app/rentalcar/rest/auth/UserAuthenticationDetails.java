/*
 * Holds the immutable credentials and authorization type for one request, plus a mutable slot for
 * the user profile fetched after login. Instances are Serializable. Writing one whose userDto is
 * non-null also requires UserJDto to be serializable.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;

import java.io.Serializable;

public class UserAuthenticationDetails implements Serializable {

    private static final long serialVersionUID = 4753246301737362547L;


    public final String username;

    public final String password;

    public final AuthSpringAndroidSpiceRequest.AuthorizationType type;

    public final String cookie;

    public final String token;

    public final boolean isAuthenticated;

    /**
     * The only non-final field, so the profile can be attached after construction, as
     * MyUserLoginRequest.setUserJDto does.
     */
    private UserJDto userDto;

    public UserAuthenticationDetails(String username, String password, AuthSpringAndroidSpiceRequest.AuthorizationType type, String cookie, String token, boolean isAuthenticated) {
        this.username = username;
        this.password = password;
        this.type = type;
        this.cookie = cookie;
        this.token = token;
        this.isAuthenticated = isAuthenticated;

    }

    public UserJDto getUserDto() {
        return userDto;
    }

    public void setUserDto(UserJDto userDto) {
        this.userDto = userDto;
    }
}
