/*
 * Wraps a single list of SupplierTopJDto under the property engineOilTopList, read and written
 * only through its getter and setter.
 */
package ir.solnevo.app.rentalcar.data.servicecar.holder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierTopJDto;

import java.io.Serializable;
import java.util.List;

/**
 * Properties in the input that have no matching field are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupplierTopHolderJDto implements Serializable {

    private static final long serialVersionUID = 1011942036298479114L;

    /**
     * Package-private and null until setEngineOilTopList is called; the setter stores the given
     * list reference.
     */
    List<SupplierTopJDto> engineOilTopList;

    public SupplierTopHolderJDto() {
        super();
    }

    public List<SupplierTopJDto> getEngineOilTopList() {
        return engineOilTopList;
    }

    public void setEngineOilTopList(List<SupplierTopJDto> engineOilTopList) {
        this.engineOilTopList = engineOilTopList;
    }
}
