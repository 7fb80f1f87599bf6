/*
 * Jackson creates a city through the no-argument constructor, fills it with the setters and drops
 * any JSON field not declared here. Serializable with a fixed serialVersionUID, so stored copies
 * stay readable while the fields are unchanged.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A city. state holds the name of its state, not a StateJDto.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityJDto implements Serializable {

    private static final long serialVersionUID = -285265640253965102L;

    /**
     * An Integer, unlike the Long ids of the other models; null until set.
     */
    private Integer id;
    /**
     * The city's name, next to the state name in the state field.
     */
    private String city;
    private String state;
    /**
     * Null when the server has no position for the city.
     */
    private LocationJDto location;

    public CityJDto() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public LocationJDto getLocation() {
        return location;
    }

    public void setLocation(LocationJDto location) {
        this.location = location;
    }

    @Override
    public String toString() {
        // Nests the location's own toString, or prints "null" when there is no position.
        return "CityJDto{" +
                "id=" + id +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", location=" + location +
                '}';
    }
}
