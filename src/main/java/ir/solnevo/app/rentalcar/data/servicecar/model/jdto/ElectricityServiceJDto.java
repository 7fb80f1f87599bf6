/*
 * Records one electrical service on a car as a JSON-mapped, serializable value. It holds the
 * kilometers now and for the next visit, check and change flags for the battery, spark plugs,
 * spark plug wires, generator, coil and delco, a next check date, a creation date, details, a
 * price, the technician and the car. Jackson builds it through the no-argument constructor and
 * setters, and skips unknown JSON properties. Like the belt and car wash records it implements
 * SubService. Every flag is stored on its own, and no getter derives one value from another.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ElectricityServiceJDto implements Serializable, SubService {
    private static final long serialVersionUID = 6001696376583479061L;
    private Long id;
    /**
     * deleted is kept as data; nothing in this class filters on it or reacts to it.
     */
    private Boolean deleted;
    /**
     * Both kilometer fields are plain Integer values, and nextKilometer is not computed from
     * currentKilometer here, so a body with currentKilometer 80000 and no nextKilometer leaves it
     * null.
     */
    private Integer currentKilometer;
    private Integer nextKilometer;
    /**
     * Checked and changed are separate flags with no link between them: a body with batteryChanged
     * true and no batteryChecked gives getBatteryChecked() null, because nothing here sets one
     * from the other.
     */
    private Boolean batteryChecked;
    private Boolean batteryChanged;
    private Boolean sparkPlugChecked;
    private Boolean sparkPlugChanged;
    private Boolean wireSparkPlugChecked;
    private Boolean wireSparkPlugChanged;
    /**
     * The generator has three flags (checked, fixed and changed) where the other parts have two;
     * no rule here ties them, so any mix of true, false and null can be stored.
     */
    private Boolean generatorChecked;
    private Boolean generatorFixed;
    private Boolean generatorChanged;
    private Boolean coilChecked;
    private Boolean coilChanged;
    private Boolean delcoChecked;
    private Boolean delcoChanged;
    /**
     * Stored as given and not derived from createdAt or the kilometers.
     */
    private Date nextCheckAt;
    private Date createdAt;
    private String additionalDetails;
    /**
     * Integer, so the price stays within int range, up to 2147483647; it is not summed from the
     * flags.
     */
    private Integer totalPrice;
    /**
     * Nested objects held by reference; the getters return the same instance that was set, or null
     * when the JSON had no such key.
     */
    private TechnicianJDto technician;
    private SCarJDto car;

    /**
     * Jackson needs this no-argument constructor: it creates an empty instance, then calls a
     * setter for each JSON key present and leaves the rest null.
     */
    public ElectricityServiceJDto() {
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

    public Boolean getBatteryChecked() {
        return batteryChecked;
    }

    public void setBatteryChecked(Boolean batteryChecked) {
        this.batteryChecked = batteryChecked;
    }

    public Boolean getBatteryChanged() {
        return batteryChanged;
    }

    public void setBatteryChanged(Boolean batteryChanged) {
        this.batteryChanged = batteryChanged;
    }

    public Boolean getSparkPlugChecked() {
        return sparkPlugChecked;
    }

    public void setSparkPlugChecked(Boolean sparkPlugChecked) {
        this.sparkPlugChecked = sparkPlugChecked;
    }

    public Boolean getSparkPlugChanged() {
        return sparkPlugChanged;
    }

    public void setSparkPlugChanged(Boolean sparkPlugChanged) {
        this.sparkPlugChanged = sparkPlugChanged;
    }

    public Boolean getWireSparkPlugChecked() {
        return wireSparkPlugChecked;
    }

    public void setWireSparkPlugChecked(Boolean wireSparkPlugChecked) {
        this.wireSparkPlugChecked = wireSparkPlugChecked;
    }

    public Boolean getWireSparkPlugChanged() {
        return wireSparkPlugChanged;
    }

    public void setWireSparkPlugChanged(Boolean wireSparkPlugChanged) {
        this.wireSparkPlugChanged = wireSparkPlugChanged;
    }

    public Boolean getGeneratorChecked() {
        return generatorChecked;
    }

    public void setGeneratorChecked(Boolean generatorChecked) {
        this.generatorChecked = generatorChecked;
    }

    public Boolean getGeneratorFixed() {
        return generatorFixed;
    }

    public void setGeneratorFixed(Boolean generatorFixed) {
        this.generatorFixed = generatorFixed;
    }

    public Boolean getGeneratorChanged() {
        return generatorChanged;
    }

    public void setGeneratorChanged(Boolean generatorChanged) {
        this.generatorChanged = generatorChanged;
    }

    public Boolean getCoilChecked() {
        return coilChecked;
    }

    public void setCoilChecked(Boolean coilChecked) {
        this.coilChecked = coilChecked;
    }

    public Boolean getCoilChanged() {
        return coilChanged;
    }

    public void setCoilChanged(Boolean coilChanged) {
        this.coilChanged = coilChanged;
    }

    public Boolean getDelcoChecked() {
        return delcoChecked;
    }

    public void setDelcoChecked(Boolean delcoChecked) {
        this.delcoChecked = delcoChecked;
    }

    public Boolean getDelcoChanged() {
        return delcoChanged;
    }

    public void setDelcoChanged(Boolean delcoChanged) {
        this.delcoChanged = delcoChanged;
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
        // Includes every scalar field and both dates but leaves out technician and car, so
        // printing this record never walks into those nested objects.
        return "ElectricityServiceJDto{" +
                "id=" + id +
                ", deleted=" + deleted +
                ", currentKilometer=" + currentKilometer +
                ", nextKilometer=" + nextKilometer +
                ", batteryChecked=" + batteryChecked +
                ", batteryChanged=" + batteryChanged +
                ", sparkPlugChecked=" + sparkPlugChecked +
                ", sparkPlugChanged=" + sparkPlugChanged +
                ", wireSparkPlugChecked=" + wireSparkPlugChecked +
                ", wireSparkPlugChanged=" + wireSparkPlugChanged +
                ", generatorChecked=" + generatorChecked +
                ", generatorFixed=" + generatorFixed +
                ", generatorChanged=" + generatorChanged +
                ", coilChecked=" + coilChecked +
                ", coilChanged=" + coilChanged +
                ", delcoChecked=" + delcoChecked +
                ", delcoChanged=" + delcoChanged +
                ", nextCheckAt=" + nextCheckAt +
                ", createdAt=" + createdAt +
                ", additionalDetails='" + additionalDetails + '\'' +
                ", totalPrice=" + totalPrice +
                '}';
    }
}
