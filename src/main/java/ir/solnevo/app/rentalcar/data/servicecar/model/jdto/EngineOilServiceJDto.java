/*
 * Holds one engine-oil service record as plain mutable state that Jackson builds from JSON through
 * the no-argument constructor and setters, writes back through the getters, and that can also go
 * through Java serialization. Related records such as the oil type, supplier, API quality,
 * technician and car are held as other JDto objects, stored by reference exactly as the setters
 * receive them, with no checks. Boxed fields are null until set, while the primitive flags start
 * as false. equals and hashCode are not overridden, so two instances are equal only when they are
 * the same object.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

/**
 * Keys in incoming JSON that match no property here are skipped instead of failing the whole read,
 * so a payload carrying extra fields still maps onto this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineOilServiceJDto implements Serializable, SubService {
    /**
     * Fixed so serialized instances stay readable after the class is recompiled; changing it makes
     * previously written instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3127963160451816498L;
    /**
     * Boxed so a kilometer missing from the JSON stays null; unboxing it into an int without a
     * check throws NullPointerException.
     */
    private Integer currentKilometer;
    private Float changedEngineOilValue;
    private Float reduceEngineOilLevel;
    /**
     * Each primitive flag reads false when its key is absent, so a record cannot tell "not sent"
     * apart from "not done".
     */
    private boolean engineOilChanged;
    private String engineOilName;
    /**
     * Ordering between oil types comes from EngineOilTypeJDto.compareTo, which sorts by the number
     * at the start of the type name.
     */
    private EngineOilTypeJDto engineOilType;
    private Long id;
    private boolean engineInsideWashed;
    private boolean throttleWashed;
    private boolean brakeOilChecked;
    private boolean brakeOilChanged;
    private boolean hydraulicOilChecked;
    private boolean hydraulicOilChanged;
    private boolean oilFilterChanged;
    private boolean airFilterChanged;
    private boolean cabinFilterChanged;
    private boolean fuelFilterChanged;
    private boolean batteryWaterChecked;
    private Integer nextKilometer;
    /**
     * Jackson by default writes a Date as a number of epoch milliseconds; a mapper configured for
     * text dates changes the JSON form of both date fields.
     */
    private Date createdAt;
    private Date nextCheckAt;
    /**
     * Nested objects like this one appear as JSON objects in place and, under Java serialization,
     * must themselves be Serializable or writing fails with NotSerializableException.
     */
    private OilSupplierJDto oilSupplier;
    private Float addedVaskasinValue;
    private boolean vaskasinChecked;
    private boolean antifreezeChecked;
    private boolean antifreezeChanged;
    private OilApiQualityJDto oilApiQuality;
    private String additionalDetails;
    private TechnicianJDto technician;
    /**
     * Integer, so the price carries whole units only and is null until set.
     */
    private Integer totalPrice;
    private SCarJDto car;

    /**
     * Jackson creates instances through this constructor and then calls the setters, so any added
     * constructor must keep a no-argument one alongside it.
     */
    public EngineOilServiceJDto() {
    }

    //Getter and setters
    public Long getId() {
        return id;
    }

    /**
     * Setters assign without validation, so null, negative or duplicate ids pass through
     * unchanged.
     */
    public void setId(Long id) {
        this.id = id;
    }


    public Integer getCurrentKilometer() {
        return currentKilometer;
    }

    public void setCurrentKilometer(Integer currentKilometer) {
        this.currentKilometer = currentKilometer;
    }

    public Float getChangedEngineOilValue() {
        return changedEngineOilValue;
    }

    public void setChangedEngineOilValue(Float changedEngineOilValue) {
        this.changedEngineOilValue = changedEngineOilValue;
    }

    public Float getReduceEngineOilLevel() {
        return reduceEngineOilLevel;
    }

    public void setReduceEngineOilLevel(Float reduceEngineOilLevel) {
        this.reduceEngineOilLevel = reduceEngineOilLevel;
    }

    /**
     * Jackson takes the property name from the is-prefix here, giving the JSON key
     * engineOilChanged; renaming a getter or setter renames the key.
     */
    public boolean isEngineOilChanged() {
        return engineOilChanged;
    }

    public void setEngineOilChanged(boolean engineOilChanged) {
        this.engineOilChanged = engineOilChanged;
    }

    public String getEngineOilName() {
        return engineOilName;
    }

    public void setEngineOilName(String engineOilName) {
        this.engineOilName = engineOilName;
    }

    public EngineOilTypeJDto getEngineOilType() {
        return engineOilType;
    }

    public void setEngineOilType(EngineOilTypeJDto engineOilType) {
        this.engineOilType = engineOilType;
    }

    public boolean isBrakeOilChecked() {
        return brakeOilChecked;
    }

    public void setBrakeOilChecked(boolean brakeOilChecked) {
        this.brakeOilChecked = brakeOilChecked;
    }

    public boolean isHydraulicOilChecked() {
        return hydraulicOilChecked;
    }

    public void setHydraulicOilChecked(boolean hydraulicOilChecked) {
        this.hydraulicOilChecked = hydraulicOilChecked;
    }

    public boolean isHydraulicOilChanged() {
        return hydraulicOilChanged;
    }

    public void setHydraulicOilChanged(boolean hydraulicOilChanged) {
        this.hydraulicOilChanged = hydraulicOilChanged;
    }

    public boolean isOilFilterChanged() {
        return oilFilterChanged;
    }

    public void setOilFilterChanged(boolean oilFilterChanged) {
        this.oilFilterChanged = oilFilterChanged;
    }

    public boolean isAirFilterChanged() {
        return airFilterChanged;
    }

    public void setAirFilterChanged(boolean airFilterChanged) {
        this.airFilterChanged = airFilterChanged;
    }

    public boolean isCabinFilterChanged() {
        return cabinFilterChanged;
    }

    public void setCabinFilterChanged(boolean cabinFilterChanged) {
        this.cabinFilterChanged = cabinFilterChanged;
    }

    public boolean isFuelFilterChanged() {
        return fuelFilterChanged;
    }

    public void setFuelFilterChanged(boolean fuelFilterChanged) {
        this.fuelFilterChanged = fuelFilterChanged;
    }

    public boolean isBatteryWaterChecked() {
        return batteryWaterChecked;
    }

    public void setBatteryWaterChecked(boolean batteryWaterChecked) {
        this.batteryWaterChecked = batteryWaterChecked;
    }

    public TechnicianJDto getTechnician() {
        return technician;
    }

    public void setTechnician(TechnicianJDto technician) {
        this.technician = technician;
    }

    public Integer getNextKilometer() {
        return nextKilometer;
    }

    public void setNextKilometer(Integer nextKilometer) {
        this.nextKilometer = nextKilometer;
    }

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

    public OilSupplierJDto getOilSupplier() {
        return oilSupplier;
    }

    public void setOilSupplier(OilSupplierJDto oilSupplier) {
        this.oilSupplier = oilSupplier;
    }

    public boolean isVaskasinChecked() {
        return vaskasinChecked;
    }

    public void setVaskasinChecked(boolean vaskasinChecked) {
        this.vaskasinChecked = vaskasinChecked;
    }

    public Float getAddedVaskasinValue() {
        return addedVaskasinValue;
    }

    public void setAddedVaskasinValue(Float addedVaskasinValue) {
        this.addedVaskasinValue = addedVaskasinValue;
    }

    public boolean isAntifreezeChecked() {
        return antifreezeChecked;
    }

    public void setAntifreezeChecked(boolean antifreezeChecked) {
        this.antifreezeChecked = antifreezeChecked;
    }

    public boolean isAntifreezeChanged() {
        return antifreezeChanged;
    }

    public void setAntifreezeChanged(boolean antifreezeChanged) {
        this.antifreezeChanged = antifreezeChanged;
    }

    public OilApiQualityJDto getOilApiQuality() {
        return oilApiQuality;
    }

    public void setOilApiQuality(OilApiQualityJDto oilApiQuality) {
        this.oilApiQuality = oilApiQuality;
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

    public SCarJDto getCar() {
        return car;
    }

    /**
     * The car object is stored as given, so later changes to it through another reference show up
     * here.
     */
    public void setCar(SCarJDto car) {
        this.car = car;
    }

    public boolean isEngineInsideWashed() {
        return engineInsideWashed;
    }

    public void setEngineInsideWashed(boolean engineInsideWashed) {
        this.engineInsideWashed = engineInsideWashed;
    }

    public boolean isBrakeOilChanged() {
        return brakeOilChanged;
    }

    public void setBrakeOilChanged(boolean brakeOilChanged) {
        this.brakeOilChanged = brakeOilChanged;
    }

    public boolean isThrottleWashed() {
        return throttleWashed;
    }

    public void setThrottleWashed(boolean throttleWashed) {
        this.throttleWashed = throttleWashed;
    }

    /**
     * Only scalar fields are printed, so logging an instance never walks into the car, technician
     * or other nested objects; the vaskasin, antifreeze and detail fields are left out too.
     */
    @Override
    public String toString() {
        // For example an instance with id 5 and a kilometer of 12000 prints as
        // EngineOilServiceJDto{id=5, currentKilometer=12000, ..., totalPrice=null,...}, and a null
        // engineOilName shows as 'null' in quotes.
        return "EngineOilServiceJDto{" +
                "id=" + id +
                ", currentKilometer=" + currentKilometer +
                ", changedEngineOilValue=" + changedEngineOilValue +
                ", reduceEngineOilLevel=" + reduceEngineOilLevel +
                ", engineOilChanged=" + engineOilChanged +
                ", engineOilName='" + engineOilName + '\'' +
                ", engineInsideWashed=" + engineInsideWashed +
                ", throttleWashed=" + throttleWashed +
                ", brakeOilChecked=" + brakeOilChecked +
                ", brakeOilChanged=" + brakeOilChanged +
                ", hydraulicOilChecked=" + hydraulicOilChecked +
                ", hydraulicOilChanged=" + hydraulicOilChanged +
                ", oilFilterChanged=" + oilFilterChanged +
                ", airFilterChanged=" + airFilterChanged +
                ", cabinFilterChanged=" + cabinFilterChanged +
                ", fuelFilterChanged=" + fuelFilterChanged +
                ", batteryWaterChecked=" + batteryWaterChecked +
                ", nextKilometer=" + nextKilometer +
                ", createdAt=" + createdAt +
                ", nextCheckAt=" + nextCheckAt +
                ", totalPrice=" + totalPrice +
                ",...}";
    }

}
