/*
 * Holds one address as a Jackson-mapped, Java-serializable bean: a city, a free-text address, a
 * location and a main flag, each read and written through plain getters and setters. JSON keys
 * without a matching property are skipped instead of failing the read.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressJDto  implements Serializable {

    /**
     * Fixed value, so serialized instances stay readable across builds while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = -8727393234320318206L;
    private Long id;
    private CityJDto city;
    private String address;
    private LocationJDto location;
    /**
     * Boxed, so it is null when the JSON omits the key; unboxing it without a null check throws.
     */
    private Boolean main;

    public AddressJDto() {
    }

    public AddressJDto(Long id, CityJDto city, String address, LocationJDto location, Boolean main) {
        this.id = id;
        this.city = city;
        this.address = address;
        this.location = location;
        this.main = main;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CityJDto getCity() {
        return city;
    }

    public void setCity(CityJDto city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LocationJDto getLocation() {
        return location;
    }

    public void setLocation(LocationJDto location) {
        this.location = location;
    }

    public Boolean getMain() {
        return main;
    }

    public void setMain(Boolean main) {
        this.main = main;
    }
}
