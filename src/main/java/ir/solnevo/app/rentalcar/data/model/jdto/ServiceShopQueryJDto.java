/*
 * Groups two date-stamped counts, ownerCount and carCount, with an SmsAccountJDto into one
 * JSON-mapped, Java-serializable result.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceShopQueryJDto implements Serializable {

    private static final long serialVersionUID = -1194119459767717214L;

    /**
     * Each field is null until it is set or filled from JSON; the count inside a CountJDto
     * defaults to 0.
     */
    private CountJDto ownerCount;
    private CountJDto carCount;
    private SmsAccountJDto smsAccount;

    public SmsAccountJDto getSmsAccount() {
        return smsAccount;
    }

    public void setSmsAccount(SmsAccountJDto smsAccount) {
        this.smsAccount = smsAccount;
    }

    public CountJDto getOwnerCount() {
        return ownerCount;
    }

    public void setOwnerCount(CountJDto ownerCount) {
        this.ownerCount = ownerCount;
    }

    public CountJDto getCarCount() {
        return carCount;
    }

    public void setCarCount(CountJDto carCount) {
        this.carCount = carCount;
    }
}
