/*
 * Holds a map point as two boxed coordinates that Jackson fills through the default constructor
 * and setters, ignoring unknown properties; either coordinate stays null when the JSON lacks it.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A point on the map in degrees. Boxed: unboxing a missing coordinate throws
 * NullPointerException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationJDto implements Serializable {

    private static final long serialVersionUID = -3822456875660239146L;

    private Double latitude;
    private Double longitude;

    public LocationJDto() {
    }

    /**
     * Takes primitives, so a location built here starts with both coordinates set; only Jackson or
     * a setter can leave one null.
     */
    public LocationJDto(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // A null coordinate prints as null rather than throwing.
        return "LocationJDto{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
