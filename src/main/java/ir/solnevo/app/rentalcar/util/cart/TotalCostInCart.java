/*
 * Renders the closing grand-total line of a receipt: the integer is comma-grouped and followed by
 * the currency word. Unlike the other sections, it has no leading line break.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

public class TotalCostInCart implements ServiceCart {

    private final Resources resources;
    private final int totalCost;

    public TotalCostInCart(Resources resources, int totalCost) {
        this.resources = resources;
        this.totalCost = totalCost;
    }

    @Override
    public String buildCart() {
        // The value is formatted at build time from the int fixed in the constructor.
        return "----- مبلغ کل   " + NumberHelper.numberReadBeautify(totalCost, ",") + "  تومان" + "\r\n";
    }
}
