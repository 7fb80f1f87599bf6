/*
 * Holds a vehicle category with an id and two names, read from JSON with unknown properties
 * ignored, and gives categories a natural order by id so a list of them can be sorted directly.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VehicleCategoryJDto implements Serializable, Comparable<VehicleCategoryJDto> {

    private static final long serialVersionUID = -6832533453114547899L;

    /**
     * Boxed, so a category without an id keeps null, which compareTo handles by sorting it last.
     */
    private Integer id;
    private String name;
    private String nameFa;

    public VehicleCategoryJDto() {
    }

    /**
     * Builds a category directly, without JSON; any argument may be null.
     */
    public VehicleCategoryJDto(Integer id, String name, String nameFa) {
        this.id = id;
        this.name = name;
        this.nameFa = nameFa;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameFa() {
        return nameFa;
    }

    public void setNameFa(String nameFa) {
        this.nameFa = nameFa;
    }

    /**
     * Orders by id, the order in which the server lists its categories; a null id sorts last.
     */
    @Override
    public int compareTo(VehicleCategoryJDto another) {
        // A null id sorts after every non-null id, and two null ids compare equal, e.g. null
        // against 3 gives 1.
        if (id == null)
            return another.id == null ? 0 : 1;
        // Here this id is set and the other is null, so this one comes first: 3 against null gives
        // -1.
        if (another.id == null)
            return -1;
        // Both ids are set: 2 against 5 gives a negative number, so 2 sorts first; equal ids give
        // 0.
        return id.compareTo(another.id);
    }

    @Override
    public String toString() {
        return "VehicleCategoryJDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nameFa='" + nameFa + '\'' +
                '}';
    }
}
