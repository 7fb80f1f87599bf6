/*
 * Replaces or clears a service shop logo with a POST to .../serviceShop/my/{id}/logo. The clear
 * flag chooses between a bodiless POST carrying a clear parameter and a multipart upload of the
 * image bytes. The upload is built differently for the OkHttp client and for the Spring
 * RestTemplate path, each with its own header listener, and getRestTemplate adds the converters
 * the Spring path needs to write the multipart map.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MyServiceShopUpdateLogoRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    final String url;
    private final byte[] imageData;
    private final boolean clearFlag;

    public MyServiceShopUpdateLogoRequest(long serviceShopId, boolean clearFlag, byte[] imageData) {
        super(VoidJDto.class);
        this.clearFlag = clearFlag;
        this.imageData = imageData;
        url = String.format(
                Locale.US,
                Settings.getServiceCarServerIp() + "/api/v1/serviceShop/my/%d/logo",
                serviceShopId);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        // Clearing ignores imageData; the clear parameter is added here at load time rather than
        // in the constructor.
        if (clearFlag) {
            addRequestParam("clear", true);
            requestOverNetwork(url, null, HttpMethod.POST);
        } else {
            // getClientType() decides which HTTP stack carries the request, and each needs the
            // multipart body in its own type.
            if (getClientType() == BaseSpiceRequest.HttpClientType.OKHTTP) {
                setAddHttpHeaderListener(new BaseSpiceRequest.AddHttpHeaderListener() {
                    @Override
                    public void addHeaderOkhttp(Request.Builder builder) {
                        builder.addHeader("Content-Type", "multipart/form-data");
                    }
                });
                // One form part named "file" with filename image.jpeg wraps the raw bytes, created
                // without a media type.
                RequestBody multipartContent = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", "image.jpeg",
                                RequestBody.create(imageData)
                        )
                        .build();
                requestOverNetwork(url, null, HttpMethod.POST, multipartContent);
            } else {
                setAddHttpHeaderListener(new BaseSpiceRequest.AddHttpHeaderListener() {
                    @Override
                    public void addHeader(HttpHeaders headers) {
                        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
                    }
                });
                MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
                // ByteArrayResource has no filename by default, and FormHttpMessageConverter only
                // writes a filename into the part's Content-Disposition when getFilename returns
                // one, hence this override.
                parts.add("file", new ByteArrayResource(imageData) {
                    @Override
                    public String getFilename() throws IllegalStateException {
                        return "image.jpeg";
                    }
                });
                requestOverNetwork(url, null, HttpMethod.POST, parts);
            }
        }
        return new VoidJDto();
    }

    @Override
    public RestTemplate getRestTemplate() {
        RestTemplate template = super.getRestTemplate();
        // FormHttpMessageConverter is the converter that writes a MultiValueMap of parts as
        // multipart/form-data, which the Spring branch above posts.
        template.getMessageConverters().add(new FormHttpMessageConverter());
        template.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        return template;
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
