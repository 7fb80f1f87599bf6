/*
 * Four image sizes, each paired with a two-letter code; getValue gives the code and getDimensionOf
 * maps a code back to its constant.
 */
package ir.solnevo.app.rentalcar.data;

public enum ImageDimension {

    ORG("og"),
    LARGE("lg"),
    MEDIUM("md"),
    SMALL("sm");


    private String value;

    ImageDimension(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Any code other than the three listed falls back to SMALL instead of failing.
     */
    public static ImageDimension getDimensionOf(String name) {
        switch (name) {
            case "lg":
                return LARGE;
            case "og":
                return ORG;
            case "md":
                return MEDIUM;
            default:
                return SMALL;
        }
    }
}
