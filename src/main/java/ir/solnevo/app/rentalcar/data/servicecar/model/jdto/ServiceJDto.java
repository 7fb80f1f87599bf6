/*
 * Models a single car service visit as JSON. It holds shop and car links, two deletion flags, a
 * total price and up to seven optional per-kind service parts. Two derived helpers read those
 * parts: one picks a kilometer reading from the first part present in a fixed order, and the other
 * sums the parts' prices into totalPrice. Both helpers are excluded from JSON mapping, while
 * totalPrice keeps a normal getter and setter, so a recalculated total is serialized just like a
 * received one.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceJDto implements Serializable {

	private static final long serialVersionUID = 2670984257221925182L;

	private Long id;

	private Date createdAt;
	/**
	 * Deletion is tracked in two independent flags, and both may be set at once.
	 */
	private boolean deletedByAgency;
	private boolean deletedByOwner;
	/**
	 * Both the shop id and the shop object are kept, and nothing in this class keeps them in step.
	 */
	private Long serviceShopId;
	private ServiceShopJDto serviceShop;
	private SCarJDto car;
	/**
	 * Nullable; it stays null until it is set or recalculated.
	 */
	private Integer totalPrice;

	/**
	 * Each service part is optional, and a null part is skipped by both helpers below.
	 */
	private EngineOilServiceJDto engineOilService;
	private GearOilServiceJDto gearOilService;
	private BeltServiceJDto beltService;
	private CarWashServiceJDto carWashService;
	private ElectricityServiceJDto electricityService;
	private TireServiceJDto tireService;
	private FrontFixServiceJDto frontFixService;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public boolean isDeletedByAgency() {
		return deletedByAgency;
	}

	public void setDeletedByAgency(boolean deletedByAgency) {
		this.deletedByAgency = deletedByAgency;
	}

	public boolean isDeletedByOwner() {
		return deletedByOwner;
	}

	public void setDeletedByOwner(boolean deletedByOwner) {
		this.deletedByOwner = deletedByOwner;
	}

	public Long getServiceShopId() {
		return serviceShopId;
	}

	public void setServiceShopId(Long serviceShopId) {
		this.serviceShopId = serviceShopId;
	}

	public ServiceShopJDto getServiceShop() {
		return serviceShop;
	}

	public void setServiceShop(ServiceShopJDto serviceShop) {
		this.serviceShop = serviceShop;
	}

	public SCarJDto getCar() {
		return car;
	}

	public void setCar(SCarJDto car) {
		this.car = car;
	}

	public EngineOilServiceJDto getEngineOilService() {
		return engineOilService;
	}

	public void setEngineOilService(EngineOilServiceJDto engineOilService) {
		this.engineOilService = engineOilService;
	}

	public GearOilServiceJDto getGearOilService() {
		return gearOilService;
	}

	public void setGearOilService(GearOilServiceJDto gearOilService) {
		this.gearOilService = gearOilService;
	}

	public BeltServiceJDto getBeltService() {
		return beltService;
	}

	public void setBeltService(BeltServiceJDto beltService) {
		this.beltService = beltService;
	}

	public CarWashServiceJDto getCarWashService() {
		return carWashService;
	}

	public void setCarWashService(CarWashServiceJDto carWashService) {
		this.carWashService = carWashService;
	}

	public ElectricityServiceJDto getElectricityService() {
		return electricityService;
	}

	public void setElectricityService(ElectricityServiceJDto electricityService) {
		this.electricityService = electricityService;
	}

	public TireServiceJDto getTireService() {
		return tireService;
	}

	public void setTireService(TireServiceJDto tireService) {
		this.tireService = tireService;
	}

	public FrontFixServiceJDto getFrontFixService() {
		return frontFixService;
	}

	public void setFrontFixService(FrontFixServiceJDto frontFixService) {
		this.frontFixService = frontFixService;
	}

	public Integer getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Checks the parts in a fixed order (engine oil, gear oil, belt, electricity, tire, front fix)
	 * and returns the first present part's reading, even when that reading is itself null. The car
	 * wash part is never consulted. For example, with engine oil absent and gear oil at 12000, the
	 * result is 12000 even if the tire part says 12500. Returns null when none of the six parts is
	 * present.
	 */
	@JsonIgnore
	public Integer getValidCurrentKilometer(){
		if (getEngineOilService() != null)
			return getEngineOilService().getCurrentKilometer();

		if (getGearOilService() != null)
			return getGearOilService().getCurrentKilometer();

		if (getBeltService() != null)
			return getBeltService().getCurrentKilometer();

		if (getElectricityService() != null)
			return getElectricityService().getCurrentKilometer();

		if (getTireService() != null)
			return getTireService().getCurrentKilometer();

		if (getFrontFixService() != null)
			return getFrontFixService().getCurrentKilometer();

		return null;
	}

	/**
	 * Adds each present part's total price and skips any part or price that is null, so a visit
	 * with no priced parts ends at 0 rather than null. Unlike the kilometer lookup, this sum
	 * includes car wash. For example, engine oil 300 plus car wash 50 plus a tire part with a null
	 * price gives 350. The sum uses unboxed int arithmetic, so it wraps on overflow.
	 */
	@JsonIgnore
	public void reCalculateLocalTotalPrice() {
		// Resetting first means a second call gives the same total instead of a doubled one.
		totalPrice = 0;
		if (getEngineOilService() != null && getEngineOilService().getTotalPrice() != null) {
			totalPrice = totalPrice + getEngineOilService().getTotalPrice();
		}
		if (getGearOilService() != null && getGearOilService().getTotalPrice() != null) {
			totalPrice = totalPrice + getGearOilService().getTotalPrice();
		}
		if (getBeltService() != null && getBeltService().getTotalPrice() != null) {
			totalPrice = totalPrice + getBeltService().getTotalPrice();
		}
		if (getCarWashService() != null && getCarWashService().getTotalPrice() != null) {
			totalPrice = totalPrice + getCarWashService().getTotalPrice();
		}
		if (getElectricityService() != null && getElectricityService().getTotalPrice() != null) {
			totalPrice = totalPrice + getElectricityService().getTotalPrice();
		}
		if (getTireService() != null && getTireService().getTotalPrice() != null) {
			totalPrice = totalPrice + getTireService().getTotalPrice();
		}
		if (getFrontFixService() != null && getFrontFixService().getTotalPrice() != null) {
			totalPrice = totalPrice + getFrontFixService().getTotalPrice();
		}
	}

	public void setTotalPrice(Integer totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * Nested parts and the car are left out and shown only as the trailing ellipsis, while
	 * serviceShop is printed through its own toString.
	 */
	@Override
	public String toString() {
		return "ServiceJDto{" +
				"id=" + id +
				", deletedByAgency=" + deletedByAgency +
				", deletedByOwner=" + deletedByOwner +
				", serviceShopId=" + serviceShopId +
				", serviceShop=" + serviceShop +
				", totalPrice=" + totalPrice +
				",...}";
	}
}
