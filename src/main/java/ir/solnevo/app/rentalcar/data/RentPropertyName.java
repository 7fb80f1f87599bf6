/*
 * Rent property kinds, each tied to a lowercase key string that translate resolves back to the
 * constant.
 */
package ir.solnevo.app.rentalcar.data;

public enum RentPropertyName {

    DRIVER("driver"),
    WITH_DRIVER("with_driver"),
    WITHOUT_DRIVER("without_driver"),
    DETAILS("details"),
    CHECK("check"),
    PROMISSORY("promissory"),
    INSURANCE_THIRD_PARTY("insurance_third_party"),
    INSURANCE_BODY("insurance_body")
    ;


    private String name;

    RentPropertyName(String value) {
        this.name = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear scan with an exact, case-sensitive match; returns null for an unknown or null key, so
     * callers must check the result.
     */
    public static RentPropertyName translate(String value){
        for (RentPropertyName item:values()){
            if (item.getName().equals(value))
                return item;
        }
        return null;
    }

}
