package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;
import java.util.Objects;

/**
 * An oil supplier (brand of engine or gear oil). Sorts by its Persian name and is equal to any
 * supplier with the same id, so a list can be searched with new OilSupplierJDto(id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OilSupplierJDto implements Serializable, Comparable<OilSupplierJDto> {

    private static final long serialVersionUID = 5403255438607216767L;

    /**
     * One Collator for the fa-IR locale, shared by all instances. PRIMARY strength treats names
     * that differ only in accents or case as equal.
     */
    private static Collator collator = Collator.getInstance(new Locale("fa", "IR"));

    static {
        collator.setStrength(Collator.PRIMARY);
    }

    private Long id;
    private String nameFa;
    private String nameEn;

    public OilSupplierJDto() {
    }

    /**
     * Builds a reference that carries only the id; every other field stays null.
     */
    public OilSupplierJDto(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNameFa() {
        return nameFa;
    }

    public void setNameFa(String nameFa) {
        this.nameFa = nameFa;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * Orders by nameFa only; both names must be non-null or the compare throws.
     */
    @Override
    public int compareTo(OilSupplierJDto o) {
        return collator.compare(this.nameFa, o.nameFa);
    }

    /**
     * Equality rests on id alone; two suppliers with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OilSupplierJDto)) return false;
        OilSupplierJDto that = (OilSupplierJDto) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "OilSupplierJDto{" +
                "id=" + id +
                ", nameFa='" + nameFa + '\'' +
                ", nameEn='" + nameEn + '\'' +
                '}';
    }
}
