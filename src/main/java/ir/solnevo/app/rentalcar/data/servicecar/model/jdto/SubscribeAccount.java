/*
 * Describes a subscription's state as a Jackson DTO: an apply date, a day count, an expiry date,
 * an expired flag and days left. Every value is stored as given; nothing here computes one from
 * another.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeAccount implements Serializable {
    private static final long serialVersionUID = 3514599779013616707L;

    private Date applyDate;

    private Integer applyDay;

    private Date expireDate;

    /**
     * Not derived from expireDate, so it can disagree with it; the same holds for dayToExpire, a
     * Long that stays null when absent.
     */
    private Boolean expired;

    private Long dayToExpire;


    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public Integer getApplyDay() {
        return applyDay;
    }

    public void setApplyDay(Integer applyDay) {
        this.applyDay = applyDay;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public Boolean getExpired() {
        return expired;
    }

    public void setExpired(Boolean expired) {
        this.expired = expired;
    }

    public Long getDayToExpire() {
        return dayToExpire;
    }

    public void setDayToExpire(Long dayToExpire) {
        this.dayToExpire = dayToExpire;
    }

    @Override
    public String toString() {
        return "SubscribeAccount{" +
                "applyDate=" + applyDate +
                ", applyDay=" + applyDay +
                ", expireDate=" + expireDate +
                ", expired=" + expired +
                ", dayToExpire=" + dayToExpire +
                '}';
    }
}
