/*
 * Records one belt service on a car as a JSON-mapped, serializable value: the kilometers now and
 * for the next service, which belts were changed, the supplier, a next check date, the price, the
 * technician and the car. Jackson builds it through the no-argument constructor and setters, and
 * skips unknown JSON properties. It also implements SubService, so it can be handled alongside the
 * other service records that do. All state is plain fields, and no method derives one value from
 * another.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BeltServiceJDto implements Serializable, SubService {
    private static final long serialVersionUID = 4315734256812344453L;
    /**
     * The fields use wrapper types, so a property missing from the JSON stays null rather than
     * false or zero; unboxing such a null, for example getTimingBeltChanged() into a boolean,
     * throws a NullPointerException.
     */
    private Long id;
    private Boolean deleted;
    private Integer currentKilometer;
    /**
     * Stored as given; nothing here computes it from currentKilometer, so a body with
     * currentKilometer 50000 and no nextKilometer leaves it null.
     */
    private Integer nextKilometer;
    /**
     * Kept apart from supplier; setting one does not fill in the other.
     */
    private String supplierName;
    private SupplierJDto supplier;
    private Boolean timingBeltChanged;
    private Boolean generatorBeltChanged;
    private Boolean coolingBeltChanged;
    private Boolean butterflyBeltChanged;
    private Boolean spammerChanged;
    private Date nextCheckAt;
    private Date createdAt;
    private String additionalDetails;
    private Integer totalPrice;
    /**
     * Nested JSON objects; each is null when the body has no such key, and getTechnician and
     * getCar return the same instance that was set.
     */
    private TechnicianJDto technician;
    private SCarJDto car;

    public BeltServiceJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getCurrentKilometer() {
        return currentKilometer;
    }

    public void setCurrentKilometer(Integer currentKilometer) {
        this.currentKilometer = currentKilometer;
    }

    public Integer getNextKilometer() {
        return nextKilometer;
    }

    public void setNextKilometer(Integer nextKilometer) {
        this.nextKilometer = nextKilometer;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public SupplierJDto getSupplier() {
        return supplier;
    }

    public void setSupplier(SupplierJDto supplier) {
        this.supplier = supplier;
    }

    public Boolean getTimingBeltChanged() {
        return timingBeltChanged;
    }

    public void setTimingBeltChanged(Boolean timingBeltChanged) {
        this.timingBeltChanged = timingBeltChanged;
    }

    public Boolean getGeneratorBeltChanged() {
        return generatorBeltChanged;
    }

    public void setGeneratorBeltChanged(Boolean generatorBeltChanged) {
        this.generatorBeltChanged = generatorBeltChanged;
    }

    public Boolean getCoolingBeltChanged() {
        return coolingBeltChanged;
    }

    public void setCoolingBeltChanged(Boolean coolingBeltChanged) {
        this.coolingBeltChanged = coolingBeltChanged;
    }

    public Boolean getButterflyBeltChanged() {
        return butterflyBeltChanged;
    }

    public void setButterflyBeltChanged(Boolean butterflyBeltChanged) {
        this.butterflyBeltChanged = butterflyBeltChanged;
    }

    public Boolean getSpammerChanged() {
        return spammerChanged;
    }

    public void setSpammerChanged(Boolean spammerChanged) {
        this.spammerChanged = spammerChanged;
    }

    public Date getNextCheckAt() {
        return nextCheckAt;
    }

    public void setNextCheckAt(Date nextCheckAt) {
        this.nextCheckAt = nextCheckAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Integer totalPrice) {
        this.totalPrice = totalPrice;
    }

    public TechnicianJDto getTechnician() {
        return technician;
    }

    public void setTechnician(TechnicianJDto technician) {
        this.technician = technician;
    }

    public SCarJDto getCar() {
        return car;
    }

    public void setCar(SCarJDto car) {
        this.car = car;
    }

    @Override
    public String toString() {
        // Prints only the id, the deleted flag, both kilometers and the five change flags, then
        // ends with ",...}"; supplier, dates, details, price, technician and car are left out, so
        // their own toString methods are never called from here.
        return "BeltServiceJDto{" +
                "id=" + id +
                ", deleted=" + deleted +
                ", currentKilometer=" + currentKilometer +
                ", nextKilometer=" + nextKilometer +
                ", timingBeltChanged=" + timingBeltChanged +
                ", generatorBeltChanged=" + generatorBeltChanged +
                ", coolingBeltChanged=" + coolingBeltChanged +
                ", butterflyBeltChanged=" + butterflyBeltChanged +
                ", spammerChanged=" + spammerChanged +
                ",...}";
    }
}
