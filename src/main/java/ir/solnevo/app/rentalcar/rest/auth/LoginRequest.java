/*
 * Logs in by POSTing the username and password as a URL-encoded form to the server's /login path,
 * then takes the session id from the reply's Set-Cookie headers. The id found is stored, with this
 * request's authorization type, as the shared static login details that every authenticated
 * request reads. A non-200 status, no Set-Cookie header, or no JSESSIONID among the cookies ends
 * in SpiceException.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.ClientCacheKey;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@Deprecated
public class LoginRequest extends AuthSpringAndroidSpiceRequest<UserAuthenticationDetails> implements
		ClientCacheKey {

	final String username;
	final String password;

	public LoginRequest(final String username, final String password) {
		super(UserAuthenticationDetails.class);
		this.username = username;
		this.password = password;
		setPriority(0);
	}
	
	@Override
	public UserAuthenticationDetails loadDataFromNetwork() throws Exception {
		String serverIP = Settings.getServerIp(ConfigApplication.getAppContext());
		// The base comes from settings; a stored base S gives S/login.
		final String url = serverIP + "/login";

		// The credentials travel in the form body, so they stay out of the URL and its logs.
		String formBody = String.format(Locale.US, "username=%s&password=%s",
				URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(password, "UTF-8"));

		final HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.set("User-Agent", "app-android/0.0.1");
		requestHeaders.set("Accept", "*/*");
		requestHeaders.set("Content-Type", "application/x-www-form-urlencoded");
		
		final HttpEntity<String> requestEntity = new HttpEntity<String>(formBody, requestHeaders);
		
		ResponseEntity<String> response = getRestTemplate().exchange(
				URI.create(url), HttpMethod.POST, requestEntity, String.class);
		// Any status other than 200 is reported with the same 401 message, whatever the actual
		// code.
		if (response.getStatusCode() != HttpStatus.OK) {
			throw new SpiceException("401 Unauthorized");
		}
		List<String> cookie = response.getHeaders().get("Set-Cookie");
		if (cookie == null) {
			throw new SpiceException("could not detect cookie");
		}
		Log.w("Authenticate", "COOKIE info: " + cookie.size() + " cookie(s)");
		// Check for the JSESSIONID cookie.
		for (String str : cookie) {
			if (str.contains("JSESSIONID")) {
				String[] values = str.split(";");
				for (String value : values) {
					if (value.contains("JSESSIONID")) {
						String cookieVal = value.split("=")[1];
						// The session id fills two constructor arguments; the first matching
						// cookie part ends the search.
						authenticationDetails = new UserAuthenticationDetails(username, password,
								type, cookieVal, cookieVal, true);
						return authenticationDetails;
					}
				}
			}
		}
		throw new SpiceException("could not detect cookie");
	}

	@Override
	public String createCacheKey() {
		// Built from both username and password, so each credential pair gets its own cache key.
		return "login" + ".user=" + username + ".pass=" + password;
	}

}
