/*
 * Carries one sellable item as a Jackson-bound bean and also serves as a SimpleNameItem through
 * the overridden getId and getName, so it can be passed wherever that interface is expected. The
 * same class describes a catalog item and a line of a sale, where count holds the quantity sold.
 * Fields are boxed and start null. Setters store values as given with no checks, and unknown JSON
 * fields are ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.util.adapter.SimpleNameItem;

import java.io.Serializable;

/**
 * An item a shop sells: a stuff or a service (category is a SaleItemCategory name). In a sale,
 * count is how many of it were sold.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleItemJDto implements Serializable, SimpleNameItem {

    private static final long serialVersionUID = 5868816182004651071L;

    private Long id;
    private String name;
    private String code;
    /**
     * Only stuff has a barcode; null for services.
     */
    private String barcode;
    private String details;
    /**
     * Stored as a plain string holding a SaleItemCategory name, so a text that matches no name is
     * kept as it is.
     */
    private String category;
    private GroupJDto group;
    /**
     * Null until set, so unboxing the price of an unpriced item throws NullPointerException.
     */
    private Long price;
    private Integer count;
    /**
     * Set by the server; a sold item carries the tracking code of the item it was sold from.
     */
    private String trackingCode;

    public SaleItemJDto() {
    }

    /**
     * This and getName implement SimpleNameItem and return the stored fields unchanged.
     */
    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public GroupJDto getGroup() {
        return group;
    }

    public void setGroup(GroupJDto group) {
        this.group = group;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    @Override
    public String toString() {
        // The group part uses GroupJDto's own toString, and text fields are single-quoted.
        return "SaleItemJDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", barcode='" + barcode + '\'' +
                ", details='" + details + '\'' +
                ", category='" + category + '\'' +
                ", group=" + group +
                ", price=" + price +
                ", count=" + count +
                ", trackingCode='" + trackingCode + '\'' +
                '}';
    }
}
