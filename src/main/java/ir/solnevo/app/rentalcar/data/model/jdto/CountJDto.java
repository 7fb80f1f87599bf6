/*
 * Pairs a date with an integer count, read from JSON and Java-serializable.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountJDto implements Serializable {

    private static final long serialVersionUID = -799053691688820606L;

    private Date dateAt;
    /**
     * Primitive, so a missing JSON key leaves it at 0, not null.
     */
    private int count;

    public Date getDateAt() {
        return dateAt;
    }

    public void setDateAt(Date dateAt) {
        this.dateAt = dateAt;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The date prints through Date.toString, which uses the default time zone.
     */
    @Override
    public String toString() {
        return "CountJDto{" +
                "dateAt=" + dateAt +
                ", count=" + count +
                '}';
    }
}
