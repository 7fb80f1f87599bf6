package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A car type: one model of a brand in a category. brand, model and category are names (category
 * is the Persian name, as VehicleCategoryJDto.getNameFa gives it).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarTypeJDto implements Serializable {

    private static final long serialVersionUID = -851402888771338944L;

    private Long id;
    private String model;
    private String brand;
    private String category;
    private VehicleCategoryJDto vehicleCategory;
    /**
     * Marks the "other" entry of a brand. Boxed: check for null before unboxing.
     */
    private Boolean otherFlag;

    public CarTypeJDto() {
    }

    public CarTypeJDto(Long id, String model, String brand, String category) {
        this.id = id;
        this.model = model;
        this.brand = brand;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public VehicleCategoryJDto getVehicleCategory() {
        return vehicleCategory;
    }

    public void setVehicleCategory(VehicleCategoryJDto vehicleCategory) {
        this.vehicleCategory = vehicleCategory;
    }

    public Boolean getOtherFlag() {
        return otherFlag;
    }

    public void setOtherFlag(Boolean otherFlag) {
        this.otherFlag = otherFlag;
    }

    /**
     * The brand of this type as a brand object, built anew on each call. As in
     * CarTypeHelper.getBrands, the brand carries the id of this car type, which the brand requests
     * then send; its category is this type's vehicle category.
     */
    @JsonIgnore
    public VehicleCategoryBrandJDto getBrandAsDto() {
        return new VehicleCategoryBrandJDto(id, brand, vehicleCategory);
    }

    @Override
    public String toString() {
        return "CarTypeJDto{" +
                "id=" + id +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", category='" + category + '\'' +
                ", vehicleCategory=" + vehicleCategory +
                ", otherFlag=" + otherFlag +
                '}';
    }
}
