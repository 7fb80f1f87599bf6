/*
 * Contract shared by every receipt section: each one renders itself as a block of CRLF-delimited
 * text.
 */
package ir.solnevo.app.rentalcar.util.cart;

public interface ServiceCart {
    String buildCart();
}
