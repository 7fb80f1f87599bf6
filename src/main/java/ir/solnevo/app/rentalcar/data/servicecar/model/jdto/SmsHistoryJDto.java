/*
 * Holds one sent-SMS record as a Jackson-bound bean: the time it was last updated, the owner who
 * received it, the numeric delivery status and the text. Each field is read and written through
 * plain getters and setters with no checks. Unknown JSON fields are skipped, so extra server
 * fields don't fail the parse.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * One SMS a shop sent to a car owner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsHistoryJDto implements Serializable {

    private static final long serialVersionUID = -956222741663510660L;

    /**
     * Null until set; the setter keeps the given Date object itself, so changing that Date later
     * changes this record too.
     */
    private Date updatedAt;
    private CarOwnerJDto owner;
    /**
     * Ordinal of SmsStatus: 0 WAIT, 1 SUCCESS, 2 FAIL, 3 PENDING, 4 RETRY. Boxed: unboxing a
     * missing status throws NullPointerException.
     */
    private Integer status;
    private String message;

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public CarOwnerJDto getOwner() {
        return owner;
    }

    public void setOwner(CarOwnerJDto owner) {
        this.owner = owner;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Unset fields print as null, and the owner part uses the owner's own toString.
        return "SmsHistoryJDto{" +
                "updatedAt=" + updatedAt +
                ", owner=" + owner +
                ", status=" + status +
                ", message='" + message + '\'' +
                '}';
    }
}
