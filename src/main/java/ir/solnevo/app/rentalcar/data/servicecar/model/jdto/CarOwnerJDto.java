/*
 * Describes a car owner as a JSON-mapped, serializable value: an id, a mobile number, two name
 * fields and three SMS opt-in flags. Jackson fills it through the no-argument constructor and
 * setters, and ignores unknown JSON properties.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarOwnerJDto implements Serializable {
    private static final long serialVersionUID = -652839851697696485L;
    private Long id;
    private String mobileNo;
    /**
     * name and ownerName are separate fields; the deprecated name accessors neither read nor write
     * ownerName, so a body that sends only one of them leaves the other null.
     */
    private String name;
    private String ownerName;
    /**
     * Boolean wrappers: a flag absent from the JSON is null, not false, so callers must treat null
     * as its own case before unboxing.
     */
    private Boolean receiveSms;
    private Boolean receiveGroupSms;
    private Boolean receiveCelebrateSms;

    public CarOwnerJDto() {
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Deprecated
    public String getName() {
        return name;
    }

    @Deprecated
    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Boolean getReceiveSms() {
        return receiveSms;
    }

    public void setReceiveSms(Boolean receiveSms) {
        this.receiveSms = receiveSms;
    }

    public Boolean getReceiveGroupSms() {
        return receiveGroupSms;
    }

    public void setReceiveGroupSms(Boolean receiveGroupSms) {
        this.receiveGroupSms = receiveGroupSms;
    }

    public Boolean getReceiveCelebrateSms() {
        return receiveCelebrateSms;
    }

    public void setReceiveCelebrateSms(Boolean receiveCelebrateSms) {
        this.receiveCelebrateSms = receiveCelebrateSms;
    }

    @Override
    public String toString() {
        // Renders every field, including both name fields, so the output shows which of the two a
        // given body actually set.
        return "CarOwnerJDto{" +
                "id=" + id +
                ", mobileNo='" + mobileNo + '\'' +
                ", name='" + name + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", receiveSms=" + receiveSms +
                ", receiveGroupSms=" + receiveGroupSms +
                ", receiveCelebrateSms=" + receiveCelebrateSms +
                '}';
    }
}
