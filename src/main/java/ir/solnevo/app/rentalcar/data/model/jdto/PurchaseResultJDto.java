package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Body of the purchase confirm request: the product the market sold, the payload (the server's
 * purchase token) it was bought with, and the market's purchase state (0 purchased).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResultJDto implements Serializable {

    private static final long serialVersionUID = -2775141950704696024L;

    private String productId;
    private String developerPayload;
    private Integer purchaseState;

    public PurchaseResultJDto() {
    }

    public PurchaseResultJDto(String productId, String developerPayload, Integer purchaseState) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }
}
