/*
 * Holds a purchasable product's id, market price text, title, description and order number. The
 * product id is fixed at construction, while the other fields have setters.
 */
package ir.solnevo.app.rentalcar.data.model.dto;

public class PurchaseItemDto {
    private String productId;
    private String marketPrice;
    private String title;
    private String description;
    /**
     * Primitive int: the constructor turns a null order number into 0, so getOrderNumber, which
     * boxes it, never returns null.
     */
    private int orderNumber;

    public PurchaseItemDto(String productId, String marketPrice, String title, String description, Integer orderNumber) {
        this.productId = productId;
        this.marketPrice = marketPrice;
        this.title = title;
        if (orderNumber == null) {
            this.orderNumber = 0;
        } else {
            this.orderNumber = orderNumber;
        }
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * String fields are shown in single quotes and null ones print as null, for example
     * productId='p1', title='null'.
     */
    @Override
    public String toString() {
        return "PurchaseItemDto{" +
                "productId='" + productId + '\'' +
                ", marketPrice='" + marketPrice + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", orderNumber=" + orderNumber +
                '}';
    }
}
