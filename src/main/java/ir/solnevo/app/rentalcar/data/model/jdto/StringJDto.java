/*
 * Wraps a single text so it can travel as a JSON object instead of a bare string; Jackson uses the
 * no-argument constructor and the setter.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A single text value wrapped in an object, JSON {"value": "..."}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StringJDto implements Serializable {

    private static final long serialVersionUID = 7366759971398693588L;

    private String value;

    public StringJDto() {
    }

    /**
     * Builds the wrapper for sending; a null value is stored as given.
     */
    public StringJDto(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "StringJDto{" +
                "value='" + value + '\'' +
                '}';
    }
}
