package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A subscription product of the rental side, sold through the market's in-app billing. Not the
 * service-car PurchaseItemJDto.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseItemJDto implements Serializable {

    private static final long serialVersionUID = 8149741964236599804L;

    /**
     * The market's product id (sku).
     */
    private String productId;
    /**
     * Position of the item in the list; null is read as 0 by PurchaseItemDto.
     */
    private Integer orderNumber;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString() {
        return "PurchaseItemJDto{" +
                "productId='" + productId + '\'' +
                ", orderNumber=" + orderNumber +
                '}';
    }
}
