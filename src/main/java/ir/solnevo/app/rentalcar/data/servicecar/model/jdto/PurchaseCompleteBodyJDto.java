/*
 * Carries the outcome of a shop purchase back to the server: which shop and item, the order id,
 * the state code, the server's token and the gateway's answer. The caller fills it through the
 * setters before it is sent as JSON, and unknown properties are ignored when it is read. Every
 * field is a reference type and may stay null when it is not set.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Tells the server how a purchase started with PurchaseTokenBodyJDto ended. purchaseState is 0
 * when the payment succeeded and 1 when it failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseCompleteBodyJDto implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes instances serialized before the change
     * fail to read back.
     */
    private static final long serialVersionUID = 5721353264936975772L;

    /**
     * Boxed, so an unset shop id is sent as JSON null rather than 0.
     */
    private Long serviceShopId;
    private Long itemId;
    /**
     * Held as text, not a number, so it is passed on exactly as received.
     */
    private String orderId;
    /**
     * Boxed: unboxing an unset state throws NullPointerException.
     */
    private Integer purchaseState;
    /**
     * The token the server gave for this purchase.
     */
    private String token;
    /**
     * What the payment gateway answered, as text.
     */
    private String gatewayResponse;

    /**
     * Leaves every field null until the setters run.
     */
    public PurchaseCompleteBodyJDto() {
    }

    public Long getServiceShopId() {
        return serviceShopId;
    }

    public void setServiceShopId(Long serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGatewayResponse() {
        return gatewayResponse;
    }

    public void setGatewayResponse(String gatewayResponse) {
        this.gatewayResponse = gatewayResponse;
    }

    @Override
    public String toString() {
        // Prints every field in full, the token and gateway response included, with null for any
        // that is unset.
        return "PurchaseCompleteBodyJDto{" +
                "serviceShopId=" + serviceShopId +
                ", itemId=" + itemId +
                ", orderId='" + orderId + '\'' +
                ", purchaseState=" + purchaseState +
                ", token='" + token + '\'' +
                ", gatewayResponse='" + gatewayResponse + '\'' +
                '}';
    }
}
