/*
 * Carries one front-fix service record between JSON and Java as a plain bean: Jackson fills each
 * private field through its matching setter and reads it back through the getter, and unknown JSON
 * keys are dropped instead of failing. Most part flags are nullable Boolean wrappers, so each can
 * be true, false or absent, while kilometers, price, axel, jabeFarman and the position fields are
 * nullable Integers. The record points to its technician and car as nested DTOs and implements
 * SubService so it can be passed where that type is expected. No method checks or links values:
 * every setter stores exactly what it is given.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

/**
 * With ignoreUnknown set, a JSON body that has keys with no matching property deserializes without
 * an UnrecognizedPropertyException, and those keys are simply lost rather than kept anywhere on
 * the object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FrontFixServiceJDto implements Serializable, SubService {

	/**
	 * Fixed version stamp for java.io serialization; a stream written with a different value fails
	 * to read with InvalidClassException, so changing it makes previously serialized forms
	 * unreadable.
	 */
	private static final long serialVersionUID = -2196090613896781916L;

	/**
	 * Nullable wrapper, so a record that has not been stored can carry no id at all; null and 0
	 * are distinct values here.
	 */
	private Long id;

	/**
	 * Primitive, unlike the part flags: when the JSON omits it, Jackson leaves the default false,
	 * so "not given" and "not deleted" cannot be told apart.
	 */
	private boolean deleted;

	/**
	 * Any Integer is stored as given, including null or a negative value; nothing compares it with
	 * nextKilometer.
	 */
	private Integer currentKilometer;

	private Integer nextKilometer;

	/**
	 * Each ...Changed flag is a Boolean wrapper, so null (not reported) stays separate from false
	 * (reported as unchanged); code that unboxes one directly, as in if (getBoshTabaghChanged()),
	 * throws NullPointerException when it is null.
	 */
	private Boolean boshTabaghChanged;

	/**
	 * Paired fields such as this one and boshTabaghChanged are stored independently; setting one
	 * never touches the other.
	 */
	private Boolean leftBoshTabaghChanged;

	private Boolean sibakTabaghChanged;

	private Boolean leftSibakTabaghChanged;

	private Boolean sibakChopoghiChanged;

	private Boolean leftSibakChopoghiChanged;

	private Boolean ghergheryFarmanChanged;

	private Boolean leftGhergheryFarmanChanged;

	private Boolean lasticChakDarChanged;

	private Boolean leftLasticChakDarChanged;

	private Boolean milMojgirChanged;

	private Boolean leftMilMojgirChanged;

	/**
	 * Kept apart from rearBrakeChanged, so a record may mark either, both or neither.
	 */
	private Boolean frontBrakeChanged;

	private Boolean rearBrakeChanged;

	private Boolean rightHeadPolosChanged;

	private Boolean leftHeadPolosChanged;

	private Boolean largePolosChanged;

	private Boolean smallPolosChanged;

	/**
	 * The ...Position fields hold Integers rather than flags; no range is checked here, so any
	 * number or null is kept and passed through to JSON unchanged.
	 */
	private Integer komakFanarChangedPosition;

	private Integer bolboringChangedPosition;

	private Integer diskChangedPosition;

	/**
	 * Plain nullable Integer with no validation; its meaning is set by whatever code fills it.
	 */
	private Integer axel;

	private Integer jabeFarman;

	private Boolean rightLasticTaadolChanged;

	private Boolean leftLasticTaadolChanged;

	private Boolean rightGardgirPolosChanged;

	private Boolean leftGardgirPolosChanged;

	private Boolean kaseNamadShirFarmanChanged;

	private Boolean gardgirJabeFarmanChanged;

	private Boolean rightLasticTabaghChanged;

	private Boolean leftLasticTabaghChanged;

	private Boolean rightDasteMotorChanged;

	private Boolean leftDasteMotorChanged;

	private Boolean downDasteMotorChanged;

	private Boolean rightMashaliChanged;

	private Boolean leftMashaliChanged;

	private Boolean rightGardgirMashaliChanged;

	private Boolean leftGardgirMashaliChanged;

	private Boolean rightTabaghChanged;

	private Boolean leftTabaghChanged;

	private Boolean rightToopiChanged;

	private Boolean leftToopiChanged;

	private Boolean rightBoshJenaghiChanged;

	private Boolean leftBoshJenaghiChanged;

	/**
	 * Dates are held as mutable java.util.Date; under Jackson's default settings a Date is written
	 * as epoch milliseconds rather than as text.
	 */
	private Date nextCheckAt;

	/**
	 * Free text with no length limit here; toString wraps it in single quotes, so a null prints as
	 * 'null' with the quotes.
	 */
	private String additionalDetails;

	private Date createdAt;

	/**
	 * Integer, so it holds at most 2,147,483,647 and can be null; nothing here sums a price from
	 * the changed parts.
	 */
	private Integer totalPrice;

	/**
	 * Nested DTO written inline as a JSON object; toString leaves it out, so printing a record
	 * never walks into it.
	 */
	private TechnicianJDto technician;

	/**
	 * Like technician, serialized as a nested object and not shown by toString.
	 */
	private SCarJDto car;

	//region getters & setters
	public Date getCreatedAt() {
		// Returns the stored Date object itself, so a caller that changes it also changes this
		// record.
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		// Keeps the caller's Date object rather than a copy, so later changes to that object show
		// up here.
		this.createdAt = createdAt;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The is prefix on a primitive boolean getter makes Jackson expose this property under the
	 * JSON key deleted.
	 */
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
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

	/**
	 * Boolean wrapper getters use the get prefix because Jackson, by default, detects is-prefixed
	 * getters only for primitive boolean; an isBoshTabaghChanged returning Boolean would not be
	 * picked up as a property.
	 */
	public Boolean getBoshTabaghChanged() {
		return boshTabaghChanged;
	}

	/**
	 * Jackson binds the JSON key boshTabaghChanged to this setter by its name, so renaming the
	 * method changes the key that is expected on input.
	 */
	public void setBoshTabaghChanged(Boolean boshTabaghChanged) {
		this.boshTabaghChanged = boshTabaghChanged;
	}

	public Boolean getLeftBoshTabaghChanged() {
		return leftBoshTabaghChanged;
	}

	public void setLeftBoshTabaghChanged(Boolean leftBoshTabaghChanged) {
		this.leftBoshTabaghChanged = leftBoshTabaghChanged;
	}

	public Boolean getSibakTabaghChanged() {
		return sibakTabaghChanged;
	}

	public void setSibakTabaghChanged(Boolean sibakTabaghChanged) {
		this.sibakTabaghChanged = sibakTabaghChanged;
	}

	public Boolean getLeftSibakTabaghChanged() {
		return leftSibakTabaghChanged;
	}

	public void setLeftSibakTabaghChanged(Boolean leftSibakTabaghChanged) {
		this.leftSibakTabaghChanged = leftSibakTabaghChanged;
	}

	public Boolean getSibakChopoghiChanged() {
		return sibakChopoghiChanged;
	}

	public void setSibakChopoghiChanged(Boolean sibakChopoghiChanged) {
		this.sibakChopoghiChanged = sibakChopoghiChanged;
	}

	public Boolean getLeftSibakChopoghiChanged() {
		return leftSibakChopoghiChanged;
	}

	public void setLeftSibakChopoghiChanged(Boolean leftSibakChopoghiChanged) {
		this.leftSibakChopoghiChanged = leftSibakChopoghiChanged;
	}

	public Boolean getGhergheryFarmanChanged() {
		return ghergheryFarmanChanged;
	}

	public void setGhergheryFarmanChanged(Boolean ghergheryFarmanChanged) {
		this.ghergheryFarmanChanged = ghergheryFarmanChanged;
	}

	public Boolean getLeftGhergheryFarmanChanged() {
		return leftGhergheryFarmanChanged;
	}

	public void setLeftGhergheryFarmanChanged(Boolean leftGhergheryFarmanChanged) {
		this.leftGhergheryFarmanChanged = leftGhergheryFarmanChanged;
	}

	public Boolean getLasticChakDarChanged() {
		return lasticChakDarChanged;
	}

	public void setLasticChakDarChanged(Boolean lasticChakDarChanged) {
		this.lasticChakDarChanged = lasticChakDarChanged;
	}

	public Boolean getLeftLasticChakDarChanged() {
		return leftLasticChakDarChanged;
	}

	public void setLeftLasticChakDarChanged(Boolean leftLasticChakDarChanged) {
		this.leftLasticChakDarChanged = leftLasticChakDarChanged;
	}

	public Boolean getMilMojgirChanged() {
		return milMojgirChanged;
	}

	public void setMilMojgirChanged(Boolean milMojgirChanged) {
		this.milMojgirChanged = milMojgirChanged;
	}

	public Boolean getLeftMilMojgirChanged() {
		return leftMilMojgirChanged;
	}

	public void setLeftMilMojgirChanged(Boolean leftMilMojgirChanged) {
		this.leftMilMojgirChanged = leftMilMojgirChanged;
	}

	public Boolean getFrontBrakeChanged() {
		return frontBrakeChanged;
	}

	public void setFrontBrakeChanged(Boolean frontBrakeChanged) {
		this.frontBrakeChanged = frontBrakeChanged;
	}

	public Boolean getRearBrakeChanged() {
		return rearBrakeChanged;
	}

	public void setRearBrakeChanged(Boolean rearBrakeChanged) {
		this.rearBrakeChanged = rearBrakeChanged;
	}

	public Boolean getRightHeadPolosChanged() {
		return rightHeadPolosChanged;
	}

	public void setRightHeadPolosChanged(Boolean rightHeadPolosChanged) {
		this.rightHeadPolosChanged = rightHeadPolosChanged;
	}

	public Boolean getLeftHeadPolosChanged() {
		return leftHeadPolosChanged;
	}

	public void setLeftHeadPolosChanged(Boolean leftHeadPolosChanged) {
		this.leftHeadPolosChanged = leftHeadPolosChanged;
	}

	public Boolean getLargePolosChanged() {
		return largePolosChanged;
	}

	public void setLargePolosChanged(Boolean largePolosChanged) {
		this.largePolosChanged = largePolosChanged;
	}

	public Boolean getSmallPolosChanged() {
		return smallPolosChanged;
	}

	public void setSmallPolosChanged(Boolean smallPolosChanged) {
		this.smallPolosChanged = smallPolosChanged;
	}

	/**
	 * Returns the stored value unchanged; null means none was given.
	 */
	public Integer getKomakFanarChangedPosition() {
		return komakFanarChangedPosition;
	}

	public void setKomakFanarChangedPosition(Integer komakFanarChangedPosition) {
		this.komakFanarChangedPosition = komakFanarChangedPosition;
	}

	public Integer getBolboringChangedPosition() {
		return bolboringChangedPosition;
	}

	public void setBolboringChangedPosition(Integer bolboringChangedPosition) {
		this.bolboringChangedPosition = bolboringChangedPosition;
	}

	public Integer getDiskChangedPosition() {
		return diskChangedPosition;
	}

	public void setDiskChangedPosition(Integer diskChangedPosition) {
		this.diskChangedPosition = diskChangedPosition;
	}

	/**
	 * The property name follows the method name, so the JSON key is axel exactly as spelled here.
	 */
	public Integer getAxel() {
		return axel;
	}

	public void setAxel(Integer axel) {
		this.axel = axel;
	}

	public Integer getJabeFarman() {
		return jabeFarman;
	}

	public void setJabeFarman(Integer jabeFarman) {
		this.jabeFarman = jabeFarman;
	}

	public Boolean getRightLasticTaadolChanged() {
		return rightLasticTaadolChanged;
	}

	public void setRightLasticTaadolChanged(Boolean rightLasticTaadolChanged) {
		this.rightLasticTaadolChanged = rightLasticTaadolChanged;
	}

	public Boolean getLeftLasticTaadolChanged() {
		return leftLasticTaadolChanged;
	}

	public void setLeftLasticTaadolChanged(Boolean leftLasticTaadolChanged) {
		this.leftLasticTaadolChanged = leftLasticTaadolChanged;
	}

	public Boolean getRightGardgirPolosChanged() {
		return rightGardgirPolosChanged;
	}

	public void setRightGardgirPolosChanged(Boolean rightGardgirPolosChanged) {
		this.rightGardgirPolosChanged = rightGardgirPolosChanged;
	}

	public Boolean getLeftGardgirPolosChanged() {
		return leftGardgirPolosChanged;
	}

	public void setLeftGardgirPolosChanged(Boolean leftGardgirPolosChanged) {
		this.leftGardgirPolosChanged = leftGardgirPolosChanged;
	}

	public Boolean getKaseNamadShirFarmanChanged() {
		return kaseNamadShirFarmanChanged;
	}

	public void setKaseNamadShirFarmanChanged(Boolean kaseNamadShirFarmanChanged) {
		this.kaseNamadShirFarmanChanged = kaseNamadShirFarmanChanged;
	}

	public Boolean getGardgirJabeFarmanChanged() {
		return gardgirJabeFarmanChanged;
	}

	public void setGardgirJabeFarmanChanged(Boolean gardgirJabeFarmanChanged) {
		this.gardgirJabeFarmanChanged = gardgirJabeFarmanChanged;
	}

	public Boolean getRightLasticTabaghChanged() {
		return rightLasticTabaghChanged;
	}

	public void setRightLasticTabaghChanged(Boolean rightLasticTabaghChanged) {
		this.rightLasticTabaghChanged = rightLasticTabaghChanged;
	}

	public Boolean getLeftLasticTabaghChanged() {
		return leftLasticTabaghChanged;
	}

	public void setLeftLasticTabaghChanged(Boolean leftLasticTabaghChanged) {
		this.leftLasticTabaghChanged = leftLasticTabaghChanged;
	}

	public Boolean getRightDasteMotorChanged() {
		return rightDasteMotorChanged;
	}

	public void setRightDasteMotorChanged(Boolean rightDasteMotorChanged) {
		this.rightDasteMotorChanged = rightDasteMotorChanged;
	}

	public Boolean getLeftDasteMotorChanged() {
		return leftDasteMotorChanged;
	}

	public void setLeftDasteMotorChanged(Boolean leftDasteMotorChanged) {
		this.leftDasteMotorChanged = leftDasteMotorChanged;
	}

	public Boolean getDownDasteMotorChanged() {
		return downDasteMotorChanged;
	}

	public void setDownDasteMotorChanged(Boolean downDasteMotorChanged) {
		this.downDasteMotorChanged = downDasteMotorChanged;
	}

	public Boolean getRightMashaliChanged() {
		return rightMashaliChanged;
	}

	public void setRightMashaliChanged(Boolean rightMashaliChanged) {
		this.rightMashaliChanged = rightMashaliChanged;
	}

	public Boolean getLeftMashaliChanged() {
		return leftMashaliChanged;
	}

	public void setLeftMashaliChanged(Boolean leftMashaliChanged) {
		this.leftMashaliChanged = leftMashaliChanged;
	}

	public Boolean getRightGardgirMashaliChanged() {
		return rightGardgirMashaliChanged;
	}

	public void setRightGardgirMashaliChanged(Boolean rightGardgirMashaliChanged) {
		this.rightGardgirMashaliChanged = rightGardgirMashaliChanged;
	}

	public Boolean getLeftGardgirMashaliChanged() {
		return leftGardgirMashaliChanged;
	}

	public void setLeftGardgirMashaliChanged(Boolean leftGardgirMashaliChanged) {
		this.leftGardgirMashaliChanged = leftGardgirMashaliChanged;
	}

	public Boolean getRightTabaghChanged() {
		return rightTabaghChanged;
	}

	public void setRightTabaghChanged(Boolean rightTabaghChanged) {
		this.rightTabaghChanged = rightTabaghChanged;
	}

	public Boolean getLeftTabaghChanged() {
		return leftTabaghChanged;
	}

	public void setLeftTabaghChanged(Boolean leftTabaghChanged) {
		this.leftTabaghChanged = leftTabaghChanged;
	}

	public Boolean getRightToopiChanged() {
		return rightToopiChanged;
	}

	public void setRightToopiChanged(Boolean rightToopiChanged) {
		this.rightToopiChanged = rightToopiChanged;
	}

	public Boolean getLeftToopiChanged() {
		return leftToopiChanged;
	}

	public void setLeftToopiChanged(Boolean leftToopiChanged) {
		this.leftToopiChanged = leftToopiChanged;
	}

	public Boolean getRightBoshJenaghiChanged() {
		return rightBoshJenaghiChanged;
	}

	public void setRightBoshJenaghiChanged(Boolean rightBoshJenaghiChanged) {
		this.rightBoshJenaghiChanged = rightBoshJenaghiChanged;
	}

	public Boolean getLeftBoshJenaghiChanged() {
		return leftBoshJenaghiChanged;
	}

	public void setLeftBoshJenaghiChanged(Boolean leftBoshJenaghiChanged) {
		this.leftBoshJenaghiChanged = leftBoshJenaghiChanged;
	}

	public Date getNextCheckAt() {
		return nextCheckAt;
	}

	public void setNextCheckAt(Date nextCheckAt) {
		this.nextCheckAt = nextCheckAt;
	}

	/**
	 * May return null when the JSON held no additionalDetails key.
	 */
	public String getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	public Integer getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Accepts null and negative values alike; no check is made.
	 */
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
	//endregion

	//region toString
	@Override
	public String toString() {
		// Builds a one-line summary of a subset of fields, with the literal ", ..." marking where
		// the rest are left out; most left-side flags, the later part flags, diskChangedPosition,
		// axel, jabeFarman, dates, technician and car never appear. Nulls print as null through
		// string concatenation, so a fresh record with only id 7 set begins
		// FrontFixServiceJDto{id=7, deleted=false, currentKilometer=null, and so on.
		return "FrontFixServiceJDto{" +
						"id=" + id +
						", deleted=" + deleted +
						", currentKilometer=" + currentKilometer +
						", nextKilometer=" + nextKilometer +
						", boshTabaghChanged=" + boshTabaghChanged +
						", sibakTabaghChanged=" + sibakTabaghChanged +
						", sibakChopoghiChanged=" + sibakChopoghiChanged +
						", lasticChakDarChanged=" + lasticChakDarChanged +
						", milMojgirChanged=" + milMojgirChanged +
						", frontBrakeChanged=" + frontBrakeChanged +
						", rearBrakeChanged=" + rearBrakeChanged +
						", rightHeadPolosChanged=" + rightHeadPolosChanged +
						", leftHeadPolosChanged=" + leftHeadPolosChanged +
						", largePolosChanged=" + largePolosChanged +
						", smallPolosChanged=" + smallPolosChanged +
						", komakFanarChangedPosition=" + komakFanarChangedPosition +
						", bolboringChangedPosition=" + bolboringChangedPosition +
						", ..." +
						", additionalDetails='" + additionalDetails + '\'' +
						", totalPrice=" + totalPrice +
						'}';
	}
	//endregion

}
