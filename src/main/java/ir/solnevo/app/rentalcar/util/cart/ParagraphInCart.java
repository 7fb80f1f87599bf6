/*
 * Wraps a fixed piece of text as a receipt section, with a CRLF before and after it, and can be
 * serialized.
 */
package ir.solnevo.app.rentalcar.util.cart;

import java.io.Serializable;

public class ParagraphInCart implements ServiceCart, Serializable {

    private static final long serialVersionUID = 1075794306705280203L;
    private final String section;

    public ParagraphInCart(String section) {
        this.section = section;
    }

    @Override
    public String buildCart() {
        // String concatenation turns a null section into the literal text "null", not an
        // exception.
        return "\r\n" + section + "\r\n";
    }

    public String getSection() {
        return section;
    }
}
