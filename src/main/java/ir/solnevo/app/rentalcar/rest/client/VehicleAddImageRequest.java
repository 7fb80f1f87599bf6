/*
 * Uploads one image for a car as a multipart form posted to the URL from getUrl, and returns an
 * empty VoidJDto. The body is an OkHttp MultipartBody, the content type is set through a header
 * listener, and the template gains form and byte-array converters on top of the inherited ones.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VehicleAddImageRequest extends AuthSpringAndroidSpiceRequest<VoidJDto> {
    /**
     * The id fills only the URL path, and UploadStoreLogoRequest passes a store id here.
     */
    private long carId;
    private byte[] imageData;

    public VehicleAddImageRequest(long carId, byte[] imageData) {
        super(VoidJDto.class);
        this.carId = carId;
        this.imageData = imageData;
    }

    /**
     * This is an overridable hook, so subclasses such as UploadStoreLogoRequest can post the same
     * body elsewhere; carId 4 gives .../api/v1/car/4/image.
     */
    protected String getUrl() {
        final String urlFormat = Settings.getServerIp() + "/api/v1/car/%d/image";
        return String.format(Locale.US, urlFormat, carId);
    }

    @Override
    public VoidJDto loadDataFromNetwork() throws Exception {
        String url = getUrl();

        // The listener is installed anew on each load, and its addHeader sets the content type to
        // multipart/form-data.
        setAddHttpHeaderListener(new BaseSpiceRequest.AddHttpHeaderListener() {
            @Override
            public void addHeader(HttpHeaders headers) {
                headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            }
        });

        // The OkHttp client sends an OkHttp body as it is: the "file" part, always named
        // image.jpeg whatever the bytes hold.
        RequestBody data = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.jpeg", RequestBody.create(imageData)).build();

        requestOverNetwork(url, null, HttpMethod.POST, data);
        return new VoidJDto();
    }

    @Override
    public RestTemplate getRestTemplate() {
        // Starting from super.getRestTemplate() keeps the inherited converters and settings, and
        // the two converters below are appended after them.
        RestTemplate restTemplate = super.getRestTemplate();
        // The form and byte-array converters are appended for a multipart form written by the
        // template; the OkHttp body above needs neither.
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        return restTemplate;
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
