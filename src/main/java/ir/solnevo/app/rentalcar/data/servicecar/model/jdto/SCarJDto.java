/*
 * JSON model of a car in the service module, holding identifiers, plate and owner name. It also
 * holds nested owners, car type, group, service shop and engine oil service history. serializeArg
 * lives only in memory: the field and both of its accessors are excluded from JSON mapping, so it
 * is never read from or written to JSON.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SCarJDto implements Serializable {

	private static final long serialVersionUID = 4981477602623719706L;

	private Long id;
	private List<CarOwnerJDto> carOwners;
	private CarTypeJDto carType;
	private String trackId;
	private String ownerName;
	private String plate;
	private GroupJDto group;
	private ServiceShopJDto serviceShop;
	private List<EngineOilServiceJDto> engineOilServices;
	/**
	 * Because this field is not transient, Java serialization of a car writes it too, and fails if
	 * the value held here is not Serializable.
	 */
	@JsonIgnore
	private Object serializeArg;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CarTypeJDto getCarType() {
		return carType;
	}

	public void setCarType(CarTypeJDto carType) {
		this.carType = carType;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public List<CarOwnerJDto> getCarOwners() {
		return carOwners;
	}

	public void setCarOwners(List<CarOwnerJDto> carOwners) {
		this.carOwners = carOwners;
	}

	public GroupJDto getGroup() {
		return group;
	}

	public void setGroup(GroupJDto group) {
		this.group = group;
	}

	public ServiceShopJDto getServiceShop() {
		return serviceShop;
	}

	public void setServiceShop(ServiceShopJDto serviceShop) {
		this.serviceShop = serviceShop;
	}

	@JsonIgnore
	public Object getSerializeArg() {
		return serializeArg;
	}

	@JsonIgnore
	public void setSerializeArg(Object serializeArg) {
		this.serializeArg = serializeArg;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public List<EngineOilServiceJDto> getEngineOilServices() {
		return engineOilServices;
	}

	public void setEngineOilServices(List<EngineOilServiceJDto> engineOilServices) {
		this.engineOilServices = engineOilServices;
	}

	/**
	 * Lists only the scalar fields and leaves out nested objects and lists, so printing a car does
	 * not walk its owners, shop or service history.
	 */
	@Override
	public String toString() {
		return "SCarJDto{" +
				"id=" + id +
				", trackId='" + trackId + '\'' +
				", ownerName='" + ownerName + '\'' +
				", plate='" + plate + '\'' +
				'}';
	}
}
