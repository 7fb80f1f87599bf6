/*
 * Base class for the app's RoboSpice network requests: it holds per-request settings and the
 * conversion helpers that subclasses use. It collects query parameters, timeouts, a cache
 * duration, an optional header listener and a choice among RestTemplate, OkHttp and OkHttp
 * WebSocket clients, and builds either a RestTemplate or an OkHttpClient from those timeouts. Once
 * setRetryCount is called it acts as its own RetryPolicy, with a 1 ms delay between tries. The
 * OkHttp helpers encode bodies to JSON with the shared Jackson writer and decode responses
 * according to the response content type, timing each step when logcat is on.
 */
package ir.solnevo.app.rentalcar.rest;

import android.os.Build;
import android.util.Log;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.RetryPolicy;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.ClientCacheKey;
import ir.solnevo.app.rentalcar.util.JACKSON;
import ir.solnevo.app.rentalcar.util.net.OKHTTP;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public abstract class BaseSpiceRequest<RESULT> extends SpringAndroidSpiceRequest<RESULT>
        implements ClientCacheKey, RetryPolicy {
    public static final String TAG = "spice-request";
    /**
     * HashMap keeps no insertion order, so getRequestParams may emit the pairs in any order.
     */
    protected Map<String, String> params;
    protected ResponseEntity<RESULT> responseEntity;
    /**
     * Set by subclasses after a call; getResponseStatus returns null until then.
     */
    protected HttpStatus responseStatus;
    protected AddHttpHeaderListener addHttpHeaderListener;

    private RequestListener<RESULT> listener;
    private int retryCount = 0;
    /**
     * Defaults, all in milliseconds: cache 1 s, connect 10 s, read and write 12 s each, and the
     * whole call 120 s (12 * 10 s).
     */
    private long cacheDuration = DurationInMillis.ONE_SECOND;
    private long connectionTimeout = 10 * DurationInMillis.ONE_SECOND;
    private long readTimeout = 12 * DurationInMillis.ONE_SECOND;
    private long writeTimeout = 12 * DurationInMillis.ONE_SECOND;
    private long callTimeout = 12 * 10 * DurationInMillis.ONE_SECOND;
    /**
     * Holds a start timestamp after resetResponseTime and an elapsed duration after
     * calcResponseTime; which one it holds depends on the last call.
     */
    private long responseTime = 0;
    private long responsePartTime = 0;
    private HttpClientType clientType = HttpClientType.OKHTTP;
    public enum HttpClientType {
        REST_TEMPLATE,
        OKHTTP,
        OKHTTP_WS,
    }

    /**
     * Appended after RestTemplate's defaults in getRestTemplate: Jackson JSON first, then a UTF-8
     * string converter.
     */
    protected List<HttpMessageConverter<?>> messageConverters;

    public BaseSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
        params = new HashMap<>();
        messageConverters = new ArrayList<>();
        messageConverters.add(new MappingJackson2HttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter(StandardCharsets.UTF_8));
    }

    public HttpClientType getClientType() {
        return clientType;
    }

    public void setClientType(HttpClientType clientType) {
        this.clientType = clientType;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        // Registers this object as the retry policy, so RoboSpice reads the count set here through
        // getRetryCount.
        setRetryPolicy(this);
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public long getDelayBeforeRetry() {
        return 1;
    }

    @Override
    public void retry(SpiceException e) {
        // Each retry lowers the count by one and never below zero: a count of 2 allows two
        // retries, after which it stays at 0.
        if (--retryCount<0) retryCount = 0;
    }

    public BaseSpiceRequest addRequestParam(String key, Object value) {
        // Values are stored through toString, so a null value throws NullPointerException; a
        // repeated key replaces the earlier value.
        params.put(key, value.toString());
        return this;
    }

    public BaseSpiceRequest removeRequestParam(String key) {
        params.remove(key);
        return this;
    }

    /**
     * Joins the pairs as key=value separated by &, without URL-encoding: {a=1, b=2} gives a=1&b=2
     * (in either order), and an empty map gives an empty string.
     */
    protected String getRequestParams() {
        String q = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!q.isEmpty()) {
                q = q + "&";
            }
            q = q + entry.getKey() + "=" + entry.getValue();
        }
        return q;
    }

    @Override
    public RestTemplate getRestTemplate() {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        // Only the connect timeout applies here; the read, write and call timeouts are used only
        // by the OkHttp client.
        httpRequestFactory.setConnectTimeout((int) connectionTimeout);
        RestTemplate restTemplate = new RestTemplate(httpRequestFactory);
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
        // The list returned by getMessageConverters is changed in place, so the extra converters
        // come after the defaults.
        messageConverters.addAll(this.messageConverters);
        return restTemplate;
    }

    public OkHttpClient getOkHttpClient() {
        // Built from the four timeouts as they stand now, so set them before calling this.
        return OKHTTP.getOkHttpClient(connectionTimeout, readTimeout, writeTimeout, callTimeout);
    }

    public AddHttpHeaderListener getAddHttpHeaderListener() {
        return addHttpHeaderListener;
    }

    public void setAddHttpHeaderListener(AddHttpHeaderListener addHttpHeaderListener) {
        this.addHttpHeaderListener = addHttpHeaderListener;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public RequestListener<RESULT> getListener() {
        return listener;
    }

    public void setListener(RequestListener<RESULT> listener) {
        this.listener = listener;
    }


    public HttpStatus getResponseStatus() {
        return responseStatus;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    protected void resetResponseTime() {
        responseTime = System.currentTimeMillis();
        // Both clocks start together; calcResponsePartTime then measures segments from this point.
        responsePartTime = System.currentTimeMillis();
    }

    protected void calcResponseTime() {
        // Overwrites the start time with the elapsed time, so call it once per reset.
        responseTime = System.currentTimeMillis() - responseTime;
    }

    protected long calcResponsePartTime() {
        // Returns the time since the last reset or segment and restarts the segment clock: with a
        // reset at 100 ms and calls at 250 and 400 ms, it returns 150 and then 150.
        long partTime = System.currentTimeMillis() - responsePartTime;
        responsePartTime = System.currentTimeMillis();
        return partTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public long getCallTimeout() {
        return callTimeout;
    }

    public void setCallTimeout(long callTimeout) {
        this.callTimeout = callTimeout;
    }

    public static String getUserAgent() {
        String version = "";
        // Searches VERSION_CODES for a constant equal to the running SDK level; if several share
        // that value, the last in field order wins, and with no match the name stays empty.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    version = field.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
                // not a readable static int version code
            }
        }
        // Built from a fixed prefix, then the manufacturer, the model and the code name found
        // above.
        return "android  62 " + Build.MANUFACTURER + " " + Build.MODEL + " " + version;
    }

    protected String generateMD5Hash(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input is hashed in that
            // charset's encoding.
            byte[] messageDigest = md.digest(value.getBytes());

            // Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
            // the loop pads the result back to the 32 hex digits of an MD5 digest.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the input is returned unhashed.
        return value;
    }

    public<T> String okHttpEncodeBodyConverter(T source) throws IOException {
        // Null stays null and a String passes through unchanged, so a body that is already encoded
        // is not quoted again by Jackson.
        if (source == null) {
            return null;
        } else if (source instanceof String) {
            return source.toString();
        }
        // Need to transform
        long startTime = System.currentTimeMillis();
        String result = JACKSON.writer().writeValueAsString(source);
        if (Settings.isLogCatEnable()) {
            long encodeTime = System.currentTimeMillis() - startTime;
            Log.i("json-encode: ", "("+encodeTime + "ms) type: " +source.getClass().getName());
        }
        return result;
    }

    public <T> T okHttpDecodeWsTextConverter(String string, Class<T> clazz) throws IOException {
        // A null class returns null without parsing the string.
        if (clazz == null) {
            return null;
        }
        T value;
        long startTime = System.currentTimeMillis();
        value = JACKSON.reader(clazz).readValue(string);

        if (Settings.isLogCatEnable()) {
            long encodeTime = System.currentTimeMillis() - startTime;
            Log.i("json-decode: ", "("+encodeTime + "ms) type: " +clazz.getName());
        }
        return value;
    }

    public <T> T okHttpDecodeBodyConverter(Response response, Class<T> clazz) throws IOException {
        // Each early return gives null instead of throwing when the class, the body or the content
        // type is missing.
        if (clazz == null) {
            return null;
        } else if (response.body() == null) {
            if (Settings.isLogCatEnable()) Log.d(TAG, "body is null");
            return null;
        } else if (response.body().contentType() == null) {
            if (Settings.isLogCatEnable()) Log.d(TAG, "content type is null");
            return null;
        }

        // Reading the body consumes it, so it is read once here and reused by every branch below.
        String result = response.body().string();

        String contentTypes = response.body().contentType().toString();
        // A header such as application/json; charset=utf-8 becomes one media type; the loop takes
        // the first media type that either converter accepts.
        List<MediaType> mediaTypes = MediaType.parseMediaTypes(contentTypes);

        T value;

        StringHttpMessageConverter stringHttpMessageConverter = new StringHttpMessageConverter();

        MappingJackson2HttpMessageConverter jsonHttpMessageConverter = new MappingJackson2HttpMessageConverter();

        for (MediaType mediaType : mediaTypes) {
            // The check runs in this order, so for application/json the Jackson branch wins before
            // the string check is reached.
            if (jsonHttpMessageConverter.canWrite(clazz, mediaType)) {
                long startTime = System.currentTimeMillis();
                value = JACKSON.reader(clazz).readValue(result);

                if (Settings.isLogCatEnable()) {
                    long encodeTime = System.currentTimeMillis() - startTime;
                    Log.i("json-decode: ", "("+encodeTime + "ms) type: " +clazz.getName());
                }
                return value;
            }
            // Reached for types such as text/plain; only a class that String can be assigned to
            // gets the text, and any other class gets null.
            if (stringHttpMessageConverter.canWrite(clazz, mediaType)) {
                long startTime = System.currentTimeMillis();
                T returnValue = null;
                // The body has already been read above and can be consumed only once
                if (clazz.isAssignableFrom(String.class)) {
                    returnValue = (T) result;
                }

                if (Settings.isLogCatEnable()) {
                    long encodeTime = System.currentTimeMillis() - startTime;
                    Log.i("string-decode: ", "("+encodeTime + "ms) type: " +clazz.getName());
                }
                return returnValue;
            }
        }
        // Thrown when no media type suits either converter, for example a model class paired with
        // text/html.
        String message = "Could not write request: no suitable HttpMessageConverter " +
                "found for request type [" + clazz.getName() + "]";

        message += " and content type [" + response.body().contentType().toString() + "]";
        throw new RestClientException(message);
    }

    /**
     * Both methods do nothing by default, so an implementation overrides only the one for the
     * client it uses.
     */
    public interface AddHttpHeaderListener {
        default void addHeader(HttpHeaders headers) {

        }
        default void addHeaderOkhttp(Request.Builder requestBuilder) {

        }
    }
}
