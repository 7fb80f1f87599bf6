/*
 * Wraps a single boolean result for JSON mapping and Java serialization.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BooleanJDto implements Serializable {

    private static final long serialVersionUID = -6239610632525817470L;
    /**
     * Starts false, so a missing key reads as false, but an explicit JSON null goes through the
     * setter and leaves it null.
     */
    private Boolean result = false;

    public BooleanJDto() {
    }

    public BooleanJDto(boolean result) {
        this.result = result;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }
}
