/*
 * Rental price periods, each with a lowercase key that translate turns back into the constant.
 */
package ir.solnevo.app.rentalcar.data;

public enum VehiclePriceType {

    HOURLY("hourly"),
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly");

    private String value;

    VehiclePriceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Exact-match scan; null when nothing matches, including null input.
     */
    public static VehiclePriceType translate(String value){
        for (VehiclePriceType item:values())
            if (item.getValue().equals(value))
                return item;
        return null;
    }
}
