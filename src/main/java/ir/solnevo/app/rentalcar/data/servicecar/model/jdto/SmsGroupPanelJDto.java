package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.AdminState;

import java.io.Serializable;

/**
 * A shop's request to send an SMS to all its owners, which an admin confirms or rejects before
 * it is published.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsGroupPanelJDto implements Serializable {

    private static final long serialVersionUID = 7831662063316750181L;

    private Long id;
    private AdminState adminState;
    /**
     * Why an admin rejected the request; set only with REJECTED.
     */
    private String rejectCause;
    /**
     * Most owners to send to; null or 0 means all.
     */
    private Integer maxCount;
    private String message;

    public SmsGroupPanelJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AdminState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminState adminState) {
        this.adminState = adminState;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "SmsGroupPanelJDto{" +
                "id=" + id +
                ", adminState=" + adminState +
                ", rejectCause='" + rejectCause + '\'' +
                ", maxCount=" + maxCount +
                ", message='" + message + '\'' +
                '}';
    }
}
