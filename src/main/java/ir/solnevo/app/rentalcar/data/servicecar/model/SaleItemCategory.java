/*
 * Two sale item categories plus static helpers that take a category name and turn it into a flag
 * or a string resource.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model;

import ir.solnevo.app.rentalcar.R;

public enum SaleItemCategory {

    STUFF,
    SERVICE,;

    /**
     * The value must exactly match a constant name, case included: "STUFF" gives true, while
     * "SERVICE", "stuff" or "x" give false.
     */
    public static boolean isStuff(String value) {
        try {
            SaleItemCategory saleItemCategory = SaleItemCategory.valueOf(value);

            switch (saleItemCategory) {
                case STUFF:
                    return true;
                case SERVICE:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Needed because the switch has no default branch.
        return false;
    }

    /**
     * Any name that is not a constant falls back to R.string.unknown.
     */
    public static int getStringResId(String value) {
        try {
            SaleItemCategory saleItemCategory = SaleItemCategory.valueOf(value);

            switch (saleItemCategory) {
                case STUFF:
                    return R.string.sale_stuff;
                case SERVICE:
                    return R.string.sale_service;
            }
        } catch (IllegalArgumentException e) {
            // unknown category, fall through to the default resource
        }
        return R.string.unknown;
    }


}
