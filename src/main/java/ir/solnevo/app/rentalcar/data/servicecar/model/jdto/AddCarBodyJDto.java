/*
 * Carries the request body for adding a car: a mobile number, owner name, service shop, car type,
 * group choice and plate. Jackson reads and writes it through the no-argument constructor and the
 * getters and setters, and ignores unknown JSON properties instead of failing the read.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddCarBodyJDto implements Serializable {
    private static final long serialVersionUID = -1718265749153315996L;
    private String mobileNo;
    private String ownerName;
    private Long serviceShopId;
    private Long carTypeId;
    /**
     * Primitive, so it is false whenever the JSON omits it, while the wrapper fields here stay
     * null in that case.
     */
    private boolean groupChangedFlag;
    private Long groupId;
    private String plate;

    public AddCarBodyJDto() {
    }

    /**
     * Fills only mobileNo and serviceShopId; every other field keeps its default, which is null,
     * or false for groupChangedFlag.
     */
    public AddCarBodyJDto(String mobileNo, Long serviceShopId) {
        this.mobileNo = mobileNo;
        this.serviceShopId = serviceShopId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Long getServiceShopId() {
        return serviceShopId;
    }

    public void setServiceShopId(Long serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public Long getCarTypeId() {
        return carTypeId;
    }

    public void setCarTypeId(Long carTypeId) {
        this.carTypeId = carTypeId;
    }

    public boolean isGroupChangedFlag() {
        return groupChangedFlag;
    }

    public void setGroupChangedFlag(boolean groupChangedFlag) {
        this.groupChangedFlag = groupChangedFlag;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }
}
