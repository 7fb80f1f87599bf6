package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The id of a newly created entity, as the server answers an add.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdJDto implements Serializable {

    private static final long serialVersionUID = -4451328986499230086L;

    /**
     * Null when the reply carries no id; callers treat that as a failure.
     */
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "IdJDto{" +
                "id=" + id +
                '}';
    }
}
