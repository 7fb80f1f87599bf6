/*
 * Fetches the page data of one profile page as a ProfilePageJDto; the second constructor adds an
 * optional fetchUser flag on top of the first.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class MyProfilePageRequest extends AuthSpringAndroidSpiceRequest<ProfilePageJDto> {

    final String url;

    public MyProfilePageRequest(long profilePageId)  {
        super(ProfilePageJDto.class);

        // Id 15 gives .../api/v1/profilePage/15/page.
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/profilePage/%d/page",
                profilePageId);

    }

    public MyProfilePageRequest(long profilePageId,Boolean fetchUser) {
        this(profilePageId);
        // Null leaves the parameter out, so the request and its hashed key text match those of the
        // one-argument constructor.
        if(fetchUser!=null)
        addRequestParam("fetchUser", fetchUser);
    }


    @Override
    public ProfilePageJDto loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url, ProfilePageJDto.class);
    }


    @Override
    public String createCacheKey() {
        return generateMD5Hash(url+"?"+getRequestParams());
    }

}
