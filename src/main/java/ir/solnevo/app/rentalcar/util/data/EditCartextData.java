/*
 * Serializable holder carrying one ParagraphInCart pre-footer through a getter and setter, with a
 * fixed serialVersionUID.
 */
package ir.solnevo.app.rentalcar.util.data;

import ir.solnevo.app.rentalcar.util.cart.ParagraphInCart;

import java.io.Serializable;

public class EditCartextData implements Serializable {
    private static final long serialVersionUID = 1027925206171834453L;
    ParagraphInCart preFooter;

    public ParagraphInCart getPreFooter() {
        return preFooter;
    }

    public void setPreFooter(ParagraphInCart preFooter) {
        this.preFooter = preFooter;
    }
}
