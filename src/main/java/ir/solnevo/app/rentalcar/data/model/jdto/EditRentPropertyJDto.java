package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Body item for adding or removing a car's rent property. An addition has a null id and the key,
 * value and text; a removal has only the id of the property to remove.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EditRentPropertyJDto implements Serializable {

    private static final long serialVersionUID = -7083911820436160765L;

    private Long id;
    private Long keyId;
    private Long valueId;
    private String valueText;

    public EditRentPropertyJDto() {
    }

    public EditRentPropertyJDto(Long id) {
        this.id = id;
    }

    public EditRentPropertyJDto(Long id, Long keyId, Long valueId, String valueText) {
        this.id = id;
        this.keyId = keyId;
        this.valueId = valueId;
        this.valueText = valueText;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getValueId() {
        return valueId;
    }

    public void setValueId(Long valueId) {
        this.valueId = valueId;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    @Override
    public String toString() {
        return "EditRentPropertyJDto{" +
                "id=" + id +
                ", keyId=" + keyId +
                ", valueId=" + valueId +
                ", valueText='" + valueText + '\'' +
                '}';
    }
}
