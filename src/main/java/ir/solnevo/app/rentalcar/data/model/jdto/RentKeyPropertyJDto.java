/*
 * Describes one rental property key: an id, the names keyName, keyFa and keyEn, a type string, a
 * vehicle category id and a flag for allowing several values. Unlike most beans in this package it
 * does not implement Serializable, so writing it through Java object serialization throws
 * NotSerializableException.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RentKeyPropertyJDto {

    private Long id;
    private String keyName;
    private String keyFa;
    private String keyEn;
    private String type;
    private Long vehicleCategoryId;
    /**
     * Defaults to false when the JSON omits the key, though an explicit null still overwrites it
     * with null.
     */
    private Boolean multipleAllow = false;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyFa() {
        return keyFa;
    }

    public void setKeyFa(String keyFa) {
        this.keyFa = keyFa;
    }

    public String getKeyEn() {
        return keyEn;
    }

    public void setKeyEn(String keyEn) {
        this.keyEn = keyEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getVehicleCategoryId() {
        return vehicleCategoryId;
    }

    public void setVehicleCategoryId(Long vehicleCategoryId) {
        this.vehicleCategoryId = vehicleCategoryId;
    }

    public Boolean getMultipleAllow() {
        return multipleAllow;
    }

    public void setMultipleAllow(Boolean multipleAllow) {
        this.multipleAllow = multipleAllow;
    }
}
