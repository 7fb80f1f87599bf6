/*
 * Pairs one rental property key with the list of values read for it from JSON; the class does not
 * implement Serializable.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleRentProperty {

    private RentKeyPropertyJDto key;
    /**
     * Null when the JSON has no values key; the setter stores the list reference it receives.
     */
    private List<RentValuePropertyJDto> values;

    public RentKeyPropertyJDto getKey() {
        return key;
    }

    public void setKey(RentKeyPropertyJDto key) {
        this.key = key;
    }

    public List<RentValuePropertyJDto> getValues() {
        return values;
    }

    public void setValues(List<RentValuePropertyJDto> values) {
        this.values = values;
    }
}
