package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A named group of a shop, used for cars and for sale items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupJDto implements Serializable {

    private static final long serialVersionUID = -5273798635601949137L;

    private Long id;
    private String name;
    /**
     * Set to true on a sale item's group to remove the item from its group; null otherwise.
     */
    private Boolean deleteFlag;

    public GroupJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    @Override
    public String toString() {
        return "GroupJDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", deleteFlag=" + deleteFlag +
                '}';
    }
}
