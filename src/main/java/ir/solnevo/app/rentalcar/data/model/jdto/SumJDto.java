/*
 * Pairs a date with an integer sum, mapped from JSON and Java-serializable, in the same shape as
 * CountJDto.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SumJDto implements Serializable {

    private static final long serialVersionUID = -1652962504668863892L;

    private Date dateAt;
    /**
     * Primitive int, so a missing key reads as 0, and it holds values only up to
     * Integer.MAX_VALUE.
     */
    private int sum;

    public Date getDateAt() {
        return dateAt;
    }

    public void setDateAt(Date dateAt) {
        this.dateAt = dateAt;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    @Override
    public String toString() {
        return "SumJDto{" +
                "dateAt=" + dateAt +
                ", sum=" + sum +
                '}';
    }

}
