/*
 * Holds one row of a most-used oil ranking as a Jackson-bound bean: the supplier's name in nameFa,
 * the viscosity and API names as display texts, and a use count. The class does no sorting or
 * counting itself; it only carries values through getters and setters, and unknown JSON fields are
 * ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of a most-used oil list: the supplier, viscosity and API quality, and how many
 * services used them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupplierTopJDto implements Serializable {

    private static final long serialVersionUID = 3553428798256516975L;

    private String nameFa;
    private String viscosityName;
    private String apiName;
    /**
     * Boxed: unboxing a missing count throws NullPointerException.
     */
    private Integer count;

    public String getNameFa() {
        return nameFa;
    }

    public void setNameFa(String nameFa) {
        this.nameFa = nameFa;
    }

    public String getViscosityName() {
        return viscosityName;
    }

    public void setViscosityName(String viscosityName) {
        this.viscosityName = viscosityName;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Count appears without quotes because it is a number, and a null count prints as null.
        return "SupplierTopJDto{" +
                "nameFa='" + nameFa + '\'' +
                ", viscosityName='" + viscosityName + '\'' +
                ", apiName='" + apiName + '\'' +
                ", count=" + count +
                '}';
    }
}
