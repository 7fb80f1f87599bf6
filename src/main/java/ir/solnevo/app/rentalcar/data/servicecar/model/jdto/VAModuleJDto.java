/*
 * Holds one module entry read from JSON by Jackson: an id, an androidVersionCode and two in-app
 * flags. All are boxed, so missing values arrive as null, and unknown properties are ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VAModuleJDto implements Serializable {

    /**
     * Keeps the Java serialization identity stable across builds.
     */
    private static final long serialVersionUID = 6615677252068831341L;

    private Long id;

    /**
     * Integer rather than int, so code comparing it must check for null before unboxing or it gets
     * a NullPointerException.
     */
    private Integer androidVersionCode;

    /**
     * inAppRegister and inAppSubscription are Boolean, so null is distinct from false and unboxing
     * null throws.
     */
    private Boolean inAppRegister;

    private Boolean inAppSubscription;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAndroidVersionCode() {
        return androidVersionCode;
    }

    public void setAndroidVersionCode(Integer androidVersionCode) {
        this.androidVersionCode = androidVersionCode;
    }

    public Boolean getInAppRegister() {
        return inAppRegister;
    }

    public void setInAppRegister(Boolean inAppRegister) {
        this.inAppRegister = inAppRegister;
    }

    public Boolean getInAppSubscription() {
        return inAppSubscription;
    }

    public void setInAppSubscription(Boolean inAppSubscription) {
        this.inAppSubscription = inAppSubscription;
    }

    @Override
    public String toString() {
        return "VAModuleJDto{" +
                "id=" + id +
                ", androidVersionCode=" + androidVersionCode +
                ", inAppRegister=" + inAppRegister +
                ", inAppSubscription=" + inAppSubscription +
                '}';
    }
}
