package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The subscription state of the signed-in user's account on the rental server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyAccountJDto implements Serializable {

    private static final long serialVersionUID = 4975337443822670821L;

    /**
     * Boxed flags: unboxing a missing one throws NullPointerException.
     */
    private Boolean expired;
    private Boolean renter;
    /**
     * Expiry date as text in the form "yy-MM-dd", e.g. "25-03-21".
     */
    private String expiredAt;

    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public Boolean getRenter() {
        return renter;
    }

    public void setRenter(Boolean renter) {
        this.renter = renter;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    @Override
    public String toString() {
        return "MyAccountJDto{" +
                "expired=" + expired +
                ", renter=" + renter +
                ", expiredAt='" + expiredAt + '\'' +
                '}';
    }
}
