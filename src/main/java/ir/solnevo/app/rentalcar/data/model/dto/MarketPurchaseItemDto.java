/*
 * Adds no fields; the short constructor makes an item known only by product id, with order number
 * defaulting to 0.
 */
package ir.solnevo.app.rentalcar.data.model.dto;

public class MarketPurchaseItemDto extends PurchaseItemDto {

    public MarketPurchaseItemDto(String productId, String marketPrice, String title, String description, Integer orderNumber) {
        super(productId, marketPrice, title, description, orderNumber);
    }

    public MarketPurchaseItemDto(String productId) {
        this(productId, null, null, null, null);
    }

}
