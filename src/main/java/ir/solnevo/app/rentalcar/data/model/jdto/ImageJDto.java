package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.UrlHelper;

import java.io.Serializable;

/**
 * An image on the rental server. data (base64 in JSON) is usually absent; the image itself is
 * fetched from getUri.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageJDto implements Serializable {

    private static final long serialVersionUID = -3603768709500150871L;

    private Long id;
    private byte[] data;

    public ImageJDto() {
    }

    public ImageJDto(Long id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Address of this image on the rental server in the given size: the server address, then
     * UrlHelper.imageUri, the id and the size code, e.g. ".../api/v1/image/42?dimension=sm".
     */
    @JsonIgnore
    public String getUri(ImageDimension dimension) {
        return Settings.getServerIp() + UrlHelper.imageUri + id + "?dimension=" + dimension.getValue();
    }

    @Override
    public String toString() {
        // Only the length of the data is printed.
        return "ImageJDto{" +
                "id=" + id +
                ", data=" + (data != null ? data.length + " bytes" : "null") +
                '}';
    }
}
