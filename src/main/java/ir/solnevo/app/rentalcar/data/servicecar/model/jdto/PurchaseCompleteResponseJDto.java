package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The server's answer to PurchaseCompleteBodyJDto. purchaseState 0 means the purchase was
 * accepted. Boxed: unboxing a missing state throws NullPointerException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseCompleteResponseJDto implements Serializable {

    private static final long serialVersionUID = -7160560957565278067L;

    private Integer purchaseState;

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    @Override
    public String toString() {
        return "PurchaseCompleteResponseJDto{" +
                "purchaseState=" + purchaseState +
                '}';
    }
}
