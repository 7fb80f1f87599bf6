/*
 * Holds two lists of SupplierTopJDto entries, one for engine oil and one for gear oil, as a
 * JSON-mapped, serializable holder that skips unknown JSON properties.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssistantJDto implements Serializable {
    private static final long serialVersionUID = -8441393455950578876L;
    /**
     * Package-private, so classes in this package can reach both lists directly; the getters
     * return the stored list itself, not a copy, and null if it was never set.
     */
    List<SupplierTopJDto> engineOilTopList;
    List<SupplierTopJDto> gearOilTopList;

    public List<SupplierTopJDto> getEngineOilTopList() {
        return engineOilTopList;
    }

    public void setEngineOilTopList(List<SupplierTopJDto> engineOilTopList) {
        this.engineOilTopList = engineOilTopList;
    }

    public List<SupplierTopJDto> getGearOilTopList() {
        return gearOilTopList;
    }

    public void setGearOilTopList(List<SupplierTopJDto> gearOilTopList) {
        this.gearOilTopList = gearOilTopList;
    }
}
