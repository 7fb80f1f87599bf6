/*
 * Carries one tire-service entry as Jackson reads it from JSON: odometer readings, the supplier
 * both as a plain name and as a nested SupplierJDto, tire and position details, a price, and the
 * linked SCarJDto and TechnicianJDto. It also implements SubService, so it can be passed wherever
 * that type is expected. All fields are boxed or object types that stay null when the JSON omits
 * them. Unknown properties are ignored rather than failing the read.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TireServiceJDto implements Serializable, SubService {
	/**
	 * Pins the Java serialization identity; altering it breaks reading instances serialized under
	 * the old value.
	 */
	private static final long serialVersionUID = 7281961606484775931L;
	private Long id;

	private Boolean deleted;

	/**
	 * currentKilometer and nextKilometer are Integer, so neither can hold a reading above
	 * 2147483647, and either may be null.
	 */
	private Integer currentKilometer;

	private Integer nextKilometer;

	/**
	 * supplierName and supplier are separate properties with no code linking them, so either can
	 * be set without the other and they need not agree.
	 */
	private String supplierName;

	private SupplierJDto supplier;

	private Boolean changed;

	/**
	 * buildDate and createdAt are mutable java.util.Date objects; the getters return the stored
	 * instance itself, so changing a returned Date changes this object too.
	 */
	private Date buildDate;

	private Date createdAt;

	private String tireInfo;

	/**
	 * No range is checked for changePosition or puncturedPosition; any Integer, including null, is
	 * stored exactly as given.
	 */
	private Integer changePosition;

	private Integer balance;
	
	private Boolean nitrogen;
	
	private Boolean windAdjustment;
	
	private Boolean punctured;
	
	private Integer puncturedPosition;

	private String additionalDetails;

	private SCarJDto car;

	private Integer totalPrice;

	private TechnicianJDto technician;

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

	public Boolean getChanged() {
		return changed;
	}

	public void setChanged(Boolean changed) {
		this.changed = changed;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}

	public String getTireInfo() {
		return tireInfo;
	}

	public void setTireInfo(String tireInfo) {
		this.tireInfo = tireInfo;
	}

	public Integer getChangePosition() {
		return changePosition;
	}

	public void setChangePosition(Integer changePosition) {
		this.changePosition = changePosition;
	}

	public Boolean getPunctured() {
		return punctured;
	}

	public void setPunctured(Boolean punctured) {
		this.punctured = punctured;
	}

	public Integer getPuncturedPosition() {
		return puncturedPosition;
	}

	public void setPuncturedPosition(Integer puncturedPosition) {
		this.puncturedPosition = puncturedPosition;
	}

	public Boolean getWindAdjustment() {
		return windAdjustment;
	}

	public void setWindAdjustment(Boolean windAdjustment) {
		this.windAdjustment = windAdjustment;
	}

	public Boolean getNitrogen() {
		return nitrogen;
	}

	public void setNitrogen(Boolean nitrogen) {
		this.nitrogen = nitrogen;
	}

	public Integer getBalance() {
		return balance;
	}

	public void setBalance(Integer balance) {
		this.balance = balance;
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

	/**
	 * Prints only id, deleted, the two kilometer fields and tireInfo, followed by a literal ...;
	 * for example id 7 with nothing else set gives TireServiceJDto{id=7, deleted=null,
	 * currentKilometer=null, nextKilometer=null, tireInfo='null'...}.
	 */
	@Override
	public String toString() {
		return "TireServiceJDto{" +
				"id=" + id +
				", deleted=" + deleted +
				", currentKilometer=" + currentKilometer +
				", nextKilometer=" + nextKilometer +
				", tireInfo='" + tireInfo + '\'' +
				"...}";
	}
}
