/*
 * Carries a shop's SMS settings as a Jackson DTO: several enable flags, a remaining-message count
 * and two default SMS types. Unknown JSON properties are ignored, and with no equals override
 * instances compare by identity.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsAccountJDto implements Serializable {

    private static final long serialVersionUID = 1074745744188462486L;

    private Long id;

    private Boolean smsAddServiceEnable;

    private Boolean smsReminderServiceEnable;

    /**
     * Primitive int, so it reads as 0 when the JSON omits it; no range is checked, and a negative
     * value is stored as given.
     */
    private int smsRemaining;

    /**
     * Each enable flag is a Boolean wrapper and stays null when absent; nothing here derives one
     * flag from another.
     */
    private Boolean smsEnable;

    private Boolean smsAddCarEnable;

    private Boolean smsThanksAddServiceEnable;

    /**
     * These two default SMS types are left out of toString, which prints only id, the count and
     * the five flags.
     */
    private SmsTypeJDto defaultSubmitNewCarSmsType;

    private SmsTypeJDto defaultThanksSmsType;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getSmsAddServiceEnable() {
        return smsAddServiceEnable;
    }

    public void setSmsAddServiceEnable(Boolean smsAddServiceEnable) {
        this.smsAddServiceEnable = smsAddServiceEnable;
    }

    public Boolean getSmsReminderServiceEnable() {
        return smsReminderServiceEnable;
    }

    public void setSmsReminderServiceEnable(Boolean smsReminderServiceEnable) {
        this.smsReminderServiceEnable = smsReminderServiceEnable;
    }

    public int getSmsRemaining() {
        return smsRemaining;
    }

    public void setSmsRemaining(int smsRemaining) {
        this.smsRemaining = smsRemaining;
    }

    public Boolean getSmsEnable() {
        return smsEnable;
    }

    public void setSmsEnable(Boolean smsEnable) {
        this.smsEnable = smsEnable;
    }

    public Boolean getSmsAddCarEnable() {
        return smsAddCarEnable;
    }

    public void setSmsAddCarEnable(Boolean smsAddCarEnable) {
        this.smsAddCarEnable = smsAddCarEnable;
    }

    public Boolean getSmsThanksAddServiceEnable() {
        return smsThanksAddServiceEnable;
    }

    public void setSmsThanksAddServiceEnable(Boolean smsThanksAddServiceEnable) {
        this.smsThanksAddServiceEnable = smsThanksAddServiceEnable;
    }

    public SmsTypeJDto getDefaultSubmitNewCarSmsType() {
        return defaultSubmitNewCarSmsType;
    }

    public void setDefaultSubmitNewCarSmsType(SmsTypeJDto defaultSubmitNewCarSmsType) {
        this.defaultSubmitNewCarSmsType = defaultSubmitNewCarSmsType;
    }

    public SmsTypeJDto getDefaultThanksSmsType() {
        return defaultThanksSmsType;
    }

    public void setDefaultThanksSmsType(SmsTypeJDto defaultThanksSmsType) {
        this.defaultThanksSmsType = defaultThanksSmsType;
    }

    @Override
    public String toString() {
        // The trailing "...}" marks the nested SMS type fields as omitted from the output.
        return "SmsAccountJDto{" +
                "id=" + id +
                ", smsRemaining=" + smsRemaining +
                ", smsEnable=" + smsEnable +
                ", smsAddCarEnable=" + smsAddCarEnable +
                ", smsAddServiceEnable=" + smsAddServiceEnable +
                ", smsReminderServiceEnable=" + smsReminderServiceEnable +
                ", smsThanksAddServiceEnable=" + smsThanksAddServiceEnable +
                ", ...}";
    }
}
