/*
 * Logs out by GETting the server's /logout path with the current credentials, then clears the
 * shared login details in every outcome. Only a 401 reply counts as success and returns "401"; a
 * normal reply raises SpiceException, and any other HTTP error is rethrown.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import com.octo.android.robospice.persistence.exception.SpiceException;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.preferences.Settings;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

@Deprecated
public class LogoutRequest extends AuthSpringAndroidSpiceRequest<String> {

    public LogoutRequest() {
        super(String.class);
        setPriority(0);
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String serverIP = Settings.getServerIp(ConfigApplication.getAppContext());
        final String url = serverIP + "/logout";

        try {
            // Reaching the next line means the server accepted the call, which is treated as a
            // failed logout.
            loadDataFromNetwork(url, String.class);
            throw new SpiceException("Logout failed");
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() != HttpStatus.UNAUTHORIZED) {
                throw e;
            }
            return "401";
        } finally {
            // Runs on every path, including rethrown errors, so the shared login is always
            // cleared.
            authenticationDetails = null;
        }
    }

    @Override
    public String createCacheKey() {
        return null;
    }

}
