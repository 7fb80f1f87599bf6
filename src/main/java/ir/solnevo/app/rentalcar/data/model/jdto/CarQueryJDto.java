/*
 * Bundles what one car query returns: the car, its store details, requirement and feature property
 * lists, a favorite flag, addresses and call contacts. Jackson fills each part from the JSON key
 * of the same name, and any part whose key is absent stays null.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.holder.AddressJDtoList;
import ir.solnevo.app.rentalcar.data.holder.CallContactJDtoList;
import ir.solnevo.app.rentalcar.data.holder.RentPropertyJDtoList;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarQueryJDto implements Serializable {
    private static final long serialVersionUID = -7709378175503361695L;

    private CarJDto car;

    private StoreDetailsJDto storeDetails;

    /**
     * Both fields share one list holder type, so only the JSON key, requirement or feature,
     * decides which field a list lands in.
     */
    private RentPropertyJDtoList requirement;
    private RentPropertyJDtoList feature;

    /**
     * Wrapped in BooleanJDto, so a missing favorite key leaves this field null rather than false;
     * the false default applies only once the wrapper itself exists.
     */
    private BooleanJDto favorite;
    private AddressJDtoList address;
    private CallContactJDtoList call;

    public CarQueryJDto() {
    }

    public CarJDto getCar() {
        return car;
    }

    public void setCar(CarJDto car) {
        this.car = car;
    }

    public StoreDetailsJDto getStoreDetails() {
        return storeDetails;
    }

    public void setStoreDetails(StoreDetailsJDto storeDetails) {
        this.storeDetails = storeDetails;
    }

    public RentPropertyJDtoList getRequirement() {
        return requirement;
    }

    public void setRequirement(RentPropertyJDtoList requirement) {
        this.requirement = requirement;
    }

    public RentPropertyJDtoList getFeature() {
        return feature;
    }

    public void setFeature(RentPropertyJDtoList feature) {
        this.feature = feature;
    }

    public BooleanJDto getFavorite() {
        return favorite;
    }

    public void setFavorite(BooleanJDto favorite) {
        this.favorite = favorite;
    }

    public AddressJDtoList getAddress() {
        return address;
    }

    public void setAddress(AddressJDtoList address) {
        this.address = address;
    }

    public CallContactJDtoList getCall() {
        return call;
    }

    public void setCall(CallContactJDtoList call) {
        this.call = call;
    }
}
