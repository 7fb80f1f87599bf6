package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * A kind of service shop. nameEn is one of the ShopType values ("Auto Service", "Oil Change",
 * "Car Wash"). Equal to any type with the same id, so a selection built from ids alone matches
 * the listed types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ServiceShopTypeJDto implements Serializable {

    private static final long serialVersionUID = -5361138696463319321L;

    private Long id;
    private String nameEn;
    private String nameFa;

    public ServiceShopTypeJDto() {
    }

    /**
     * Builds a reference that carries only the id; the names stay null.
     */
    public ServiceShopTypeJDto(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameFa() {
        return nameFa;
    }

    public void setNameFa(String nameFa) {
        this.nameFa = nameFa;
    }

    /**
     * Equality rests on id alone; two types with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceShopTypeJDto)) return false;
        ServiceShopTypeJDto that = (ServiceShopTypeJDto) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServiceShopTypeJDto{" +
                "id=" + id +
                ", nameEn='" + nameEn + '\'' +
                ", nameFa='" + nameFa + '\'' +
                '}';
    }
}
