/*
 * Builds Glide image URLs that carry the same credentials as the REST requests, taken from the
 * shared static login details. A missing login throws IllegalStateException; otherwise it attaches
 * the Accept header, the common app headers, and either the session cookie or a Basic header.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import ir.solnevo.app.rentalcar.util.net.AuthHeaders;

import org.springframework.http.HttpBasicAuthentication;

public class GlidUrlHelper {

    public static GlideUrl build(String url) {
        if (AuthSpringAndroidSpiceRequest.authenticationDetails == null) {
            throw new IllegalStateException("authentication details not available");
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("Accept", "application/octet-stream");
        AuthHeaders.addHeaders(builder);
        // Uses the type stored with the login details, not any request's own type setting.
        if (AuthSpringAndroidSpiceRequest.authenticationDetails.type == AuthSpringAndroidSpiceRequest.AuthorizationType.COOKIE) {
            builder.addHeader("Cookie", "JSESSIONID=" + AuthSpringAndroidSpiceRequest.authenticationDetails.cookie);
        } else if (AuthSpringAndroidSpiceRequest.authenticationDetails.type == AuthSpringAndroidSpiceRequest.AuthorizationType.BASIC) {
            // Passed as a header factory, so the Basic value is built when Glide runs the request,
            // from the details present at that time.
            builder.addHeader("Authorization", GlidUrlHelper::getBasicAuthorization);
        }
        return new GlideUrl(url, builder.build());
    }

    private static String getBasicAuthorization() {
        HttpBasicAuthentication authentication = new HttpBasicAuthentication(
                AuthSpringAndroidSpiceRequest.authenticationDetails.username,
                AuthSpringAndroidSpiceRequest.authenticationDetails.password
        );
        return authentication.getHeaderValue();
    }
}
