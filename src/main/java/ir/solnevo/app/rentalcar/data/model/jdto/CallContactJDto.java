/*
 * Jackson fills this through its no-argument constructor and setters and skips unknown JSON
 * fields; Serializable with a fixed serialVersionUID.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A phone number of a store. A new number is sent with a null id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CallContactJDto implements Serializable {

    /**
     * Kept fixed so stored serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = -4127498413073982980L;

    private Long id;
    private String number;

    public CallContactJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CallContactJDto{" +
                "id=" + id +
                ", number='" + number + '\'' +
                '}';
    }
}
