package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.UrlHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

/**
 * An image on the service-car server, e.g. a shop logo. data (base64 in JSON) is present only
 * when the image itself was asked for; listings carry just the id and updatedAt.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SImageJDto implements Serializable {

    private static final long serialVersionUID = 2477725720460346234L;

    private Long id;
    private byte[] data;
    /**
     * Time of the last change, used to tell a changed image from a cached one.
     */
    private Date updatedAt;

    public SImageJDto() {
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

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * True when the image bytes are present, i.e. there is an image to show.
     */
    @JsonIgnore
    public boolean isValid() {
        return data != null && data.length > 0;
    }

    /**
     * Address of this image on the service-car server, e.g. ".../api/v1/image/42".
     */
    @JsonIgnore
    public String getImageUri() {
        return Settings.getServiceCarServerIp() + String.format(Locale.US, UrlHelper.ServiceCarUrl.image, id);
    }

    @Override
    public String toString() {
        // Only the length of the data is printed.
        return "SImageJDto{" +
                "id=" + id +
                ", data=" + (data != null ? data.length + " bytes" : "null") +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
