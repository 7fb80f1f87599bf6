/*
 * Represents one sale as Jackson reads it from JSON: dates, amount paid, buyer and tracking text,
 * the customer as a CarOwnerJDto, two item lists and the technicians who created and edited it.
 * Setters store what they are given and getters return the same references, so lists and dates are
 * shared with the caller, not copied. Unknown JSON properties are skipped.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleJDto implements Serializable {
    /**
     * Fixed serialization id; changing it breaks reading sales serialized under the old value.
     */
    private static final long serialVersionUID = 8384437414995069360L;

    private Date createdAt;

    private Date nextCheckAt;

    private Long id;

    /**
     * paidPrice is a Long, so amounts beyond the int range still fit; null means the JSON had no
     * value.
     */
    private Long paidPrice;

    private String buyerName;

    private String details;

    private String trackingCode;

    /**
     * soldItems and saleItems are independent lists with no code relating them; each may be null,
     * empty or filled on its own.
     */
    private List<SoldItemJDto> soldItems;

    private CarOwnerJDto customer;

    private List<SaleItemJDto> saleItems;

    /**
     * Both technician fields are TechnicianJDto, whose own toString is printed inside this
     * object's toString.
     */
    private TechnicianJDto technicianCreatedBy;
    private TechnicianJDto technicianEditedBy;

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getNextCheckAt() {
        return nextCheckAt;
    }

    public void setNextCheckAt(Date nextCheckAt) {
        this.nextCheckAt = nextCheckAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPaidPrice() {
        return paidPrice;
    }

    public void setPaidPrice(Long paidPrice) {
        this.paidPrice = paidPrice;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public List<SoldItemJDto> getSoldItems() {
        return soldItems;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes through that list show up
     * here.
     */
    public void setSoldItems(List<SoldItemJDto> soldItems) {
        this.soldItems = soldItems;
    }

    public TechnicianJDto getTechnicianCreatedBy() {
        return technicianCreatedBy;
    }

    public void setTechnicianCreatedBy(TechnicianJDto technicianCreatedBy) {
        this.technicianCreatedBy = technicianCreatedBy;
    }

    public TechnicianJDto getTechnicianEditedBy() {
        return technicianEditedBy;
    }

    public void setTechnicianEditedBy(TechnicianJDto technicianEditedBy) {
        this.technicianEditedBy = technicianEditedBy;
    }

    public List<SaleItemJDto> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<SaleItemJDto> saleItems) {
        this.saleItems = saleItems;
    }

    public CarOwnerJDto getCustomer() {
        return customer;
    }

    public void setCustomer(CarOwnerJDto customer) {
        this.customer = customer;
    }

    /**
     * Covers only the two dates, id and the two technicians, so a sale with id 3 and nothing else
     * set prints SaleJDto{createdAt=null, nextCheckAt=null, id=3, technicianCreatedBy=null,
     * technicianEditedBy=null}.
     */
    @Override
    public String toString() {
        return "SaleJDto{" +
                "createdAt=" + createdAt +
                ", nextCheckAt=" + nextCheckAt +
                ", id=" + id +
                ", technicianCreatedBy=" + technicianCreatedBy +
                ", technicianEditedBy=" + technicianEditedBy +
                '}';
    }
}
