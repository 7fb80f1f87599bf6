/*
 * Wraps one role name from JSON; Jackson fills it through the setter and skips unknown properties.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A role of a user, e.g. "ROLE_ADMIN".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleJDto implements Serializable {

    private static final long serialVersionUID = 7172235406540944523L;

    /**
     * Null when the JSON carries no name field.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "RoleJDto{" +
                "name='" + name + '\'' +
                '}';
    }
}
