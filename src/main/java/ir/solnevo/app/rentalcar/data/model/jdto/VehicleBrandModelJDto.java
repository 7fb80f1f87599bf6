/*
 * Represents a vehicle model with an id, a model name and an other flag, linked in memory to its
 * brand. It sorts by model name using a Persian-locale collator shared by all instances. The brand
 * link is left out of JSON in both directions, so after deserialization it stays null until
 * setBrand is called.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.Collator;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleBrandModelJDto implements Comparable<VehicleBrandModelJDto> {

    /**
     * One static collator serves the whole class; the static block below sets it to PRIMARY
     * strength, so comparisons ignore case and accent differences and weigh only base letters.
     */
    private static Collator collator = Collator.getInstance(new Locale("fa", "IR"));
    
    static {
        collator.setStrength(Collator.PRIMARY);
    }
    
    private Long id;
    private String model;
    private Boolean otherFlag;

    @JsonIgnore
    private VehicleCategoryBrandJDto brand;

    public VehicleBrandModelJDto() {
    }

    public VehicleBrandModelJDto(Long id, String model, Boolean otherFlag, VehicleCategoryBrandJDto brand) {
        this.id = id;
        this.model = model;
        this.otherFlag = otherFlag;
        this.brand = brand;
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

    public Boolean getOtherFlag() {
        return otherFlag;
    }

    public void setOtherFlag(Boolean otherFlag) {
        this.otherFlag = otherFlag;
    }

    @JsonIgnore
    public VehicleCategoryBrandJDto getBrand() {
        return brand;
    }

    @JsonIgnore
    public void setBrand(VehicleCategoryBrandJDto brand) {
        this.brand = brand;
    }

    /**
     * Both model strings must be non-null, since the collator reads both; names equal at primary
     * strength compare as 0, so a stable sort keeps them in their earlier order.
     */
    @Override
    public int compareTo(VehicleBrandModelJDto another) {
        return collator.compare(model, another.model);
    }

    @Override
    public String toString() {
        return "VehicleBrandModelJDto{" +
                "id=" + id +
                ", model='" + model + '\'' +
                ", otherFlag=" + otherFlag +
                '}';
    }

}
