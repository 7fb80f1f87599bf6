/*
 * Carries a technician id and whether that technician has worker access, as a Jackson DTO that
 * ignores unknown JSON properties.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TechnicianAccessInfoJDto implements Serializable {
    private static final long serialVersionUID = -7898479445383353816L;

    private Long technicianId;

    /**
     * Primitive, so it reads as false when missing, while technicianId stays null.
     */
    private boolean accessAsWorker;

    public Long getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(Long technicianId) {
        this.technicianId = technicianId;
    }

    public boolean isAccessAsWorker() {
        return accessAsWorker;
    }

    public void setAccessAsWorker(boolean accessAsWorker) {
        this.accessAsWorker = accessAsWorker;
    }

    @Override
    public String toString() {
        return "TechnicianAccessInfoJDto{" +
                "technicianId=" + technicianId +
                ", accessAsWorker=" + accessAsWorker +
                '}';
    }
}
