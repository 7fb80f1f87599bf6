/*
 * Jackson builds this through the no-argument constructor and setters and ignores unknown JSON
 * fields; the two-argument constructor builds a price in code.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One rent price of a car. type is a VehiclePriceType value ("hourly", "daily", "weekly",
 * "monthly").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarPriceJDto implements Serializable {

    private static final long serialVersionUID = 5325710720652748330L;

    private String type;
    /**
     * Boxed, so it is null when the JSON leaves it out; check before unboxing into an int.
     */
    private Integer value;

    public CarPriceJDto() {
    }

    /**
     * Neither argument is checked, so either may be null.
     */
    public CarPriceJDto(String type, Integer value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "CarPriceJDto{" +
                "type='" + type + '\'' +
                ", value=" + value +
                '}';
    }
}
