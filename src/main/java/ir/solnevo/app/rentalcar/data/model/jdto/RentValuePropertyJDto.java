package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One value that a rent property key may take.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentValuePropertyJDto implements Serializable {

    private static final long serialVersionUID = -3224547167864041689L;

    private Long id;
    private String valueName;
    private String valueFa;
    /**
     * Whether choosing this value asks for positive (true) or negative (false) input. Boxed:
     * unboxing a missing value throws NullPointerException.
     */
    private Boolean positive;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getValueFa() {
        return valueFa;
    }

    public void setValueFa(String valueFa) {
        this.valueFa = valueFa;
    }

    public Boolean getPositive() {
        return positive;
    }

    public void setPositive(Boolean positive) {
        this.positive = positive;
    }

    @Override
    public String toString() {
        return "RentValuePropertyJDto{" +
                "id=" + id +
                ", valueName='" + valueName + '\'' +
                ", valueFa='" + valueFa + '\'' +
                ", positive=" + positive +
                '}';
    }
}
