/*
 * Represents a vehicle brand with an id and a name, linked in memory to its category, and sorts by
 * brand name with its own Persian-locale collator. The category link is kept out of JSON both
 * ways, so it is null after reading JSON until setCategory runs.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.Collator;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleCategoryBrandJDto implements Comparable<VehicleCategoryBrandJDto> {

    /**
     * PRIMARY strength is set in the static block, before any comparison can run, and makes names
     * such as "a" and "A" compare as equal.
     */
    private static Collator collator = Collator.getInstance(new Locale("fa", "IR"));
    
    static {
        collator.setStrength(Collator.PRIMARY);
    }
    
    private Long id;
    private String brand;

    @JsonIgnore
    private VehicleCategoryJDto category;

    public VehicleCategoryBrandJDto() {
    }

    public VehicleCategoryBrandJDto(Long id, String brand, VehicleCategoryJDto category) {
        this.id = id;
        this.brand = brand;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    @JsonIgnore
    public VehicleCategoryJDto getCategory() {
        return category;
    }

    @JsonIgnore
    public void setCategory(VehicleCategoryJDto category) {
        this.category = category;
    }

    /**
     * Both brand strings must be non-null; ties at primary strength return 0, so a stable sort
     * keeps such brands in their earlier order.
     */
    @Override
    public int compareTo(VehicleCategoryBrandJDto another) {
        return collator.compare(brand, another.brand);
    }

    @Override
    public String toString() {
        return "VehicleCategoryBrandJDto{" +
                "id=" + id +
                ", brand='" + brand + '\'' +
                '}';
    }

}
