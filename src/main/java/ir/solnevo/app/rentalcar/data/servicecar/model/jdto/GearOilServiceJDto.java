/*
 * Carries one gear-oil service record between JSON and Java as a plain bean, with unknown JSON
 * keys skipped on input. It holds kilometers, oil amounts as nullable Floats, flags for the filter
 * and the other oils changed, price and dates, plus nested DTOs for technician, oil type,
 * supplier, API quality and car. Setters store values as given, and no method links or checks
 * them.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GearOilServiceJDto implements Serializable, SubService {

	private static final long serialVersionUID = -864992149350437949L;
	private Long id;

	/**
	 * Named delete and typed as a nullable Boolean, so the JSON key here is delete and an absent
	 * key leaves it null rather than false.
	 */
	private Boolean delete;

	private Integer currentKilometer;

	private Integer nextKilometer;

	/**
	 * Float keeps about seven significant digits, so 4.1 is stored as the nearest float and
	 * compares unequal to the double 4.1.
	 */
	private Float changedOilValue;

	private Float reduceOilLevel;

	private Boolean gearFilterChanged;

	private Boolean frontDefOilChanged;

	private Boolean rearDefOilChanged;

	private Boolean helperGearOilChanged;

	private Integer totalPrice;

	private String additionalDetails;

	private Date createdAt;

	private Date nextCheckAt;

	private TechnicianJDto technician;

	private String oilName;

	/**
	 * Typed as EngineOilTypeJDto although the property is named gearOilType, so the JSON object
	 * under the gearOilType key must match that class.
	 */
	private EngineOilTypeJDto gearOilType;

	private OilSupplierJDto oilSupplier;

	/**
	 * The nested entry's usageIndex never travels through JSON, since that field is marked
	 * JsonIgnore.
	 */
	private OilApiQualityJDto oilApiQuality;

	private SCarJDto car;

	//region getters & setters
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Uses the get prefix because the field is the Boolean wrapper, which Jackson by default does
	 * not read through is-prefixed methods.
	 */
	public Boolean getDelete() {
		return delete;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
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

	public Float getChangedOilValue() {
		return changedOilValue;
	}

	public void setChangedOilValue(Float changedOilValue) {
		this.changedOilValue = changedOilValue;
	}

	public Float getReduceOilLevel() {
		return reduceOilLevel;
	}

	public void setReduceOilLevel(Float reduceOilLevel) {
		this.reduceOilLevel = reduceOilLevel;
	}

	public Boolean getGearFilterChanged() {
		return gearFilterChanged;
	}

	public void setGearFilterChanged(Boolean gearFilterChanged) {
		this.gearFilterChanged = gearFilterChanged;
	}

	public Boolean getFrontDefOilChanged() {
		return frontDefOilChanged;
	}

	public void setFrontDefOilChanged(Boolean frontDefOilChanged) {
		this.frontDefOilChanged = frontDefOilChanged;
	}

	public Boolean getRearDefOilChanged() {
		return rearDefOilChanged;
	}

	public void setRearDefOilChanged(Boolean rearDefOilChanged) {
		this.rearDefOilChanged = rearDefOilChanged;
	}

	public Boolean getHelperGearOilChanged() {
		return helperGearOilChanged;
	}

	public void setHelperGearOilChanged(Boolean helperGearOilChanged) {
		this.helperGearOilChanged = helperGearOilChanged;
	}

	public Integer getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Integer totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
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

	public TechnicianJDto getTechnician() {
		return technician;
	}

	public void setTechnician(TechnicianJDto technician) {
		this.technician = technician;
	}

	public String getOilName() {
		return oilName;
	}

	public void setOilName(String oilName) {
		this.oilName = oilName;
	}

	public EngineOilTypeJDto getGearOilType() {
		return gearOilType;
	}

	public void setGearOilType(EngineOilTypeJDto gearOilType) {
		this.gearOilType = gearOilType;
	}

	public OilSupplierJDto getOilSupplier() {
		return oilSupplier;
	}

	public void setOilSupplier(OilSupplierJDto oilSupplier) {
		this.oilSupplier = oilSupplier;
	}

	public OilApiQualityJDto getOilApiQuality() {
		return oilApiQuality;
	}

	public void setOilApiQuality(OilApiQualityJDto oilApiQuality) {
		this.oilApiQuality = oilApiQuality;
	}

	public SCarJDto getCar() {
		return car;
	}

	public void setCar(SCarJDto car) {
		this.car = car;
	}
	//endregion

	//region toString
	@Override
	public String toString() {
		// Prints only a subset: the front, rear and helper oil flags, dates, oil details and
		// nested objects are left out, and a literal ... follows the closing quote, giving for
		// example additionalDetails='none'...}.
		return "GearOilServiceJDto{" +
						"id=" + id +
						", delete=" + delete +
						", currentKilometer=" + currentKilometer +
						", nextKilometer=" + nextKilometer +
						", changedOilValue=" + changedOilValue +
						", reduceOilLevel=" + reduceOilLevel +
						", gearFilterChanged=" + gearFilterChanged +
						", totalPrice=" + totalPrice +
						", additionalDetails='" + additionalDetails + "'..." +
						'}';
	}
	//endregion
}
