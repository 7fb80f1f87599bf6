/*
 * Wraps a single VAModuleJDto that Jackson fills from the JSON property servicecar, a name derived
 * from the getter and setter; any other properties are ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionActiveModuleJDto implements Serializable {

    private static final long serialVersionUID = -1577387495197251806L;
    /**
     * Null when the JSON has no servicecar key.
     */
    private VAModuleJDto servicecar;

    public VAModuleJDto getServicecar() {
        return servicecar;
    }

    public void setServicecar(VAModuleJDto servicecar) {
        this.servicecar = servicecar;
    }

    @Override
    public String toString() {
        return "VersionActiveModuleJDto{" +
                "servicecar=" + servicecar +
                '}';
    }
}
