/*
 * Adds the same three headers to OkHttp, Spring and Glide header builders. These are User-Agent
 * from BaseSpiceRequest, a fixed -ss-data value and a fixed -ver-code value. Each overload returns
 * the builder it was given so calls can chain, and the three must be kept in step when a header
 * changes.
 */
package ir.solnevo.app.rentalcar.util.net;

import com.bumptech.glide.load.model.LazyHeaders;

import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;

import okhttp3.Request;

import org.springframework.http.HttpHeaders;

public class AuthHeaders {
    public static Request.Builder addHeaders(Request.Builder builder) {
        builder.addHeader("User-Agent", BaseSpiceRequest.getUserAgent())
                .addHeader("-ss-data", "ss=SS_DATA_PLACEHOLDER")
                .addHeader("-ver-code", String.valueOf(62));
        return builder;
    }

    public static HttpHeaders addHeaders(HttpHeaders headers) {
        // set replaces an existing User-Agent while add appends, so applying this twice to one
        // HttpHeaders repeats the other two headers.
        headers.set("User-Agent", BaseSpiceRequest.getUserAgent());
        headers.add("-ss-data", "ss=SS_DATA_PLACEHOLDER");
        headers.add("-ver-code", String.valueOf(62));
        return headers;
    }

    public static LazyHeaders.Builder addHeaders(LazyHeaders.Builder builder) {
        builder.addHeader("User-Agent", BaseSpiceRequest.getUserAgent())
                .addHeader("-ss-data", "ss=SS_DATA_PLACEHOLDER")
                .addHeader("-ver-code", String.valueOf(62));
        return builder;
    }
}
