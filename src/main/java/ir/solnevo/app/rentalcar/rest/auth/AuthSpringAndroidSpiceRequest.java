/*
 * Base for authenticated requests that builds one HTTP call from the shared login details and
 * sends it through one of three transports: a plain OkHttp call, a reused OkHttp WebSocket, or
 * Spring's RestTemplate. requestOverNetwork appends the query string and picks the transport, with
 * GET over RestTemplate moved to OkHttp. It then attaches cookie or Basic credentials from the
 * static authenticationDetails plus the common and per-request headers, sends, and decodes the
 * reply. The WebSocket path keeps one listener per request object and blocks under a lock until
 * that listener reports DONE or FAIL. A 401 reply clears the shared credentials, so later requests
 * reading that field throw until a login sets them again.
 */
package ir.solnevo.app.rentalcar.rest.auth;

import android.util.Log;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.util.net.AuthHeaders;
import ir.solnevo.app.rentalcar.util.net.OKHTTP;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

public abstract class AuthSpringAndroidSpiceRequest<RESULT> extends  BaseSpiceRequest<RESULT> {

	public enum AuthorizationType {
		COOKIE,
		BASIC
	}
	/**
	 * Shared by every instance and read by GlidUrlHelper; null means not logged in, which makes
	 * requestOverNetwork throw before building anything.
	 */
	public static UserAuthenticationDetails authenticationDetails;
	/**
	 * Chooses which credential header is sent; Basic (username and password) unless a subclass or
	 * setAuthorizationType changes it.
	 */
	protected AuthorizationType type = AuthorizationType.BASIC;
	/**
	 * Listener of this request's socket, reused by later calls while it stays valid and not
	 * cancelled.
	 */
	protected CustomeWebSocketListener customeWebSocketListener = null;
	/**
	 * Serializes WebSocket calls on this instance so only one thread creates, reuses or waits on
	 * the listener at a time.
	 */
	private final Object WSLock = new Object();

	public AuthSpringAndroidSpiceRequest(final Class<RESULT> clazz) {
		super(clazz);
		setRetryCount(2);
	}

	public void setAuthorizationType(AuthorizationType type) {
		this.type = type;
	}

	@SuppressWarnings("unchecked")
	public <T> RESULT requestOverNetwork(final String url, final Class<RESULT> clazz, HttpMethod httpMethod,
										 final T data) throws Exception {
		if (getAuthenticationDetails() == null) {
			throw new RestClientException("client not authenticated.");
		}
		final UserAuthenticationDetails authDetails = getAuthenticationDetails();

		String builtUrl;
		String query = getRequestParams();
		// Example: url "/cars" with query "page=2" becomes "/cars?page=2"; a null or empty query
		// leaves the url unchanged.
		if (query != null && ! query.isEmpty()) {
			builtUrl = url + "?" + query;
		} else {
			builtUrl = url;
		}

		Request.Builder okHttpBuilder = null;
		HttpClientType clientType = getClientType();
		// GET never goes through RestTemplate, so the HttpHeaders branch below is only built for
		// non-GET RestTemplate calls.
		if (clientType == HttpClientType.REST_TEMPLATE && httpMethod.equals(HttpMethod.GET)) {
			clientType = HttpClientType.OKHTTP;
		}
		HttpHeaders headers = null;
		if (clientType == HttpClientType.OKHTTP || clientType == HttpClientType.OKHTTP_WS) {
			okHttpBuilder = new Request.Builder();
			okHttpBuilder
					.url(builtUrl)
					.addHeader("Accept", "application/json; text/plain; charset=utf-8")
					.addHeader("Content-Type", "application/json; charset=utf-8")
					.addHeader("Connection", "keep-alive");

			AuthHeaders.addHeaders(okHttpBuilder);

			// Cookie mode sends the stored session id, Basic mode the encoded username and
			// password; exactly one of them is added.
			if (type == AuthorizationType.COOKIE) {
				okHttpBuilder.addHeader("Cookie", "JSESSIONID=" + authDetails.cookie);
			} else if (type == AuthorizationType.BASIC) {
				HttpBasicAuthentication authentication = new HttpBasicAuthentication(
						authDetails.username,
						authDetails.password);
				okHttpBuilder.addHeader("Authorization", authentication.getHeaderValue());
			}
			// The per-request hook runs after the credential headers, so its headers are added
			// last.
			if (addHttpHeaderListener != null) {
				addHttpHeaderListener.addHeaderOkhttp(okHttpBuilder);
			}
			// The WebSocket path sets no method or body here; its payload goes out later as a
			// message.
			if (clientType == HttpClientType.OKHTTP) {
				RequestBody okHttpBody = null;
				if (data != null) {
					// A ready RequestBody is used as is; anything else is encoded to a string by
					// the converter and wrapped with no media type.
					if (data instanceof RequestBody) {
						okHttpBody = (RequestBody) data;
					} else {
						okHttpBody = RequestBody.create(okHttpEncodeBodyConverter(data), null);
					}
				} else if (httpMethod == HttpMethod.POST || httpMethod == HttpMethod.PUT) {
					okHttpBody = RequestBody.create(new byte[0]);
					okHttpBuilder.addHeader("Content-Length", "0");
				}
				okHttpBuilder.method(httpMethod.name(), okHttpBody);
			}
		} else {
			// RestTemplate path: the same credentials, carried as Spring HttpHeaders inside the
			// entity.
			headers = new HttpHeaders();

			headers.set("Accept", MediaType.APPLICATION_JSON_VALUE + ";" + MediaType.TEXT_PLAIN_VALUE);
			headers.setContentType(MediaType.APPLICATION_JSON);
			if (type == AuthorizationType.COOKIE) {
				headers.add("Cookie", "JSESSIONID=" + authDetails.cookie);
			} else if (type == AuthorizationType.BASIC) {
				HttpBasicAuthentication authentication = new HttpBasicAuthentication(
						authDetails.username,
						authDetails.password);
				headers.setAuthorization(authentication);
			}

			AuthHeaders.addHeaders(headers);
			if (addHttpHeaderListener != null) {
				addHttpHeaderListener.addHeader(headers);
			}
		}
		try {
			resetResponseTime();
			// Only the last 30 characters are logged; a 45-character URL logs as ".../..."
			// followed by its final 30.
			StringBuilder logUrl = new StringBuilder(".../...").append(
					builtUrl.length() > 30 ? builtUrl.substring(builtUrl.length() - 30): builtUrl
			);
			if (clientType == HttpClientType.OKHTTP) {
				OkHttpClient httpClient = getOkHttpClient();
				calcResponsePartTime(); // reset...
					Response response = httpClient.newCall(okHttpBuilder.build()).execute();
					if (Settings.isLogCatEnable()) {
						Log.i("client-response: ", "(" + calcResponsePartTime() + "ms) url:" + logUrl);
					}
					// Any status other than 200, including other 2xx codes such as 201 or 204, is
					// raised as an error; the response is closed first so its connection is
					// released.
					if (response.code() != HttpStatus.OK.value() || ! response.isSuccessful()) {
						response.close();
						throw new HttpClientErrorException(HttpStatus.valueOf(response.code()));
					}
					calcResponsePartTime(); // reset...
					responseStatus = HttpStatus.valueOf(response.code());
					RESULT result = okHttpDecodeBodyConverter(response, clazz);
					if (Settings.isLogCatEnable()) {
						Log.i("decode-total: ", "(" + calcResponsePartTime() + "ms) url:" + logUrl);
					}
					return result;
			} else if (clientType == HttpClientType.OKHTTP_WS) {
				synchronized (WSLock) {
					// Once cancel() has flagged the listener, the call returns null without
					// sending anything.
					if (customeWebSocketListener != null && customeWebSocketListener.isCancel()) {
						if (Settings.isLogCatEnable()) {
							Log.i("WSclient", "ws request cancel.");
						}
						return null;
					}
					// A listener invalidated by a close, failure or timeout is dropped so a new
					// socket is opened below.
					if (customeWebSocketListener != null && ! customeWebSocketListener.isValid()) {
						customeWebSocketListener = null;
					}
					// A new listener starts in INIT; the socket opens asynchronously and the
					// onOpen, onFailure or close callbacks move its status on.
					if (customeWebSocketListener == null) {
						customeWebSocketListener = new AuthSpringAndroidWebSocket<>(
								this, clazz, data, logUrl.toString()
						);
						OkHttpClient client = getOkHttpClient();
						client.newWebSocket(okHttpBuilder.build(), customeWebSocketListener);
					}
					// Spins until a callback leaves INIT; status is volatile, so the write from
					// the socket thread becomes visible here.
					while (customeWebSocketListener.getStatus() == CustomeWebSocketListener.WsStatus.INIT) {
						// wait...
					}
					customeWebSocketListener.calcResponsePartTime(); // reset...
					// Nothing is sent if opening failed; the loop below then throws with the
					// recorded fail code.
					boolean send = customeWebSocketListener.getStatus() != CustomeWebSocketListener.WsStatus.FAIL;
					if (send) {
						// A send returning false cancels the socket and invalidates the listener,
						// so the next call opens a fresh one.
						if (! customeWebSocketListener.send(data)) {
							customeWebSocketListener.getWebSocket().cancel();
							customeWebSocketListener.invalidate();
						}
					}
					boolean notSend = true;
					Object monitor = customeWebSocketListener.getMonitor();
					// Each pass rereads the status set on the socket thread. READY or WAIT get one
					// wait of up to 3 s on the listener's monitor, which the callbacks notify. A
					// second pass still in READY or WAIT gives up with 408. Example: a reply after
					// 1 s sets DONE and notifies, the wait returns, and the next pass returns the
					// result.
					while (true) {
						switch (customeWebSocketListener.getStatus()) {
							case INIT:
								if (Settings.isLogCatEnable()) {
									Log.i("WSclient", "INIT state in progress......");
								}
								return null;
							case READY:
							case WAIT:
								if (notSend) {
									// wait once for a response, then give up
									try {
										synchronized (monitor) {
											monitor.wait(3000);
										}
									} catch (InterruptedException exc) {
										Thread.currentThread().interrupt();
									}
									notSend = false;
								} else {
									// Invalidated so the next call opens a new socket.
									customeWebSocketListener.invalidate();
									throw new HttpClientErrorException(HttpStatus.REQUEST_TIMEOUT, "'websocket no response'");
								}
								break;
							// The code is the handshake's HTTP status, or 400 when the failure had
							// no response.
							case FAIL:
								throw new HttpClientErrorException(
										HttpStatus.valueOf(customeWebSocketListener.getFailCode()),
										"'websocket'");
							// DONE is also set when the server closes the socket, so the result is
							// the last decoded message, or null if none arrived.
							case DONE:
								return (RESULT)customeWebSocketListener.getResult();
						}
					}
				}
			} else {
				// With data the body goes into the entity; without it, only the headers do.
				if (data != null) {
					responseEntity = getRestTemplate().exchange(
							builtUrl, httpMethod, new HttpEntity<>(data, headers), clazz
					);
				} else {
					responseEntity = getRestTemplate().exchange(
							builtUrl, httpMethod, new HttpEntity<>(headers), clazz
					);
				}

				if (Settings.isLogCatEnable()) {
					Log.i("client-response: ", "(" + calcResponsePartTime() + "ms) url:" + logUrl);
				}
				responseStatus = responseEntity.getStatusCode();
				RESULT body = (RESULT) responseEntity.getBody();
				if (Settings.isLogCatEnable()) {
					Log.i("json-decode: ", "(" + calcResponsePartTime() + "ms) url:" + logUrl);
				}
				return body;
			}
		} catch (Throwable e) {
			// Client errors record their status, and a 401 also clears the credentials shared by
			// all requests.
			if (e instanceof HttpClientErrorException) {
				responseStatus = ((HttpClientErrorException) e).getStatusCode();
				if (((HttpClientErrorException) e).getStatusCode() == HttpStatus.UNAUTHORIZED) {
					setAuthenticationDetails(null);
				}
			} else {
				e.printStackTrace();
			}
			OKHTTP.clearClient(); // reset okhttp client
			throw e;
		} finally {
			// Runs on success and on failure, so the total time is always logged, here with the
			// full URL.
			calcResponseTime();
			if (Settings.isLogCatEnable()) {
				Log.i("request-total: ", "(" + getResponseTime() + "ms) url:" + builtUrl);
			}
		}
	}

	/**
	 * Convenience form for calls without a body.
	 */
	public RESULT requestOverNetwork(final String url, final Class<RESULT> clazz, HttpMethod httpMethod) throws Exception {
		return requestOverNetwork(url, clazz, httpMethod, null);
	}

	/**
	 * Convenience form for a plain GET without a body.
	 */
	public RESULT loadDataFromNetwork(String url, final Class<RESULT> clazz) throws Exception {
		return requestOverNetwork(url, clazz, HttpMethod.GET);
	}

	/**
	 * Subclasses may override this; here it reads the static shared field.
	 */
	protected UserAuthenticationDetails getAuthenticationDetails() {
		return authenticationDetails;
	}

	protected void setAuthenticationDetails(final UserAuthenticationDetails details) {
		AuthSpringAndroidSpiceRequest.authenticationDetails = details;
	}

	@Override
	public void cancel() {
		// Read into a local once, so every step below works on the same listener even if the field
		// is replaced meanwhile.
		final CustomeWebSocketListener listener = customeWebSocketListener;
		if (listener != null) {
			try {
				if (listener.getWebSocket() != null) {
					// Closes with the normal code 1000, then invalidates and flags the listener so
					// a waiting or later WebSocket call stops; errors are ignored so
					// super.cancel() always runs.
					listener.getWebSocket().close(1000, "client manual close");
				}
				listener.invalidate();
				listener.cancel();
			} catch (Exception exc) {
			}
		}
		super.cancel();
	}
}
