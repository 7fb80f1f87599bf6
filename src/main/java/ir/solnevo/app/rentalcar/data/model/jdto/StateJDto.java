/*
 * Holds one state with an id, a display name and an optional position; Jackson builds it through
 * the setters, nesting a LocationJDto, and ignores unknown properties.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A state (province). state is its display name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StateJDto implements Serializable {

    private static final long serialVersionUID = 251850371636405902L;

    /**
     * Boxed, so it stays null when the JSON has no id.
     */
    private Long id;
    private String state;
    /**
     * Null when the server has no position for the state.
     */
    private LocationJDto location;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * The location is printed through LocationJDto's own toString, or as null when there is none.
     */
    @Override
    public String toString() {
        return "StateJDto{" +
                "id=" + id +
                ", state='" + state + '\'' +
                ", location=" + location +
                '}';
    }
}
