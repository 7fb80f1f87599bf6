/*
 * Holds one supplier as a Jackson DTO with an id, two names and three boolean capability flags.
 * Suppliers sort by nameFa under a Persian locale collator, so compareTo ignores the id and every
 * other field.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupplierJDto implements Serializable, Comparable<SupplierJDto> {
    private static final long serialVersionUID = 3041803430872877522L;

    private Long id;

    private String nameFa;

    private String nameEn;

    /**
     * Primitive booleans, so each reads as false when the JSON omits it.
     */
    private boolean engine;

    private boolean gear;

    private boolean belt;

    public SupplierJDto() {
    }

    /**
     * Sets only the id; names stay null and flags false.
     */
    public SupplierJDto(Long id) {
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

    public boolean isEngine() {
        return engine;
    }

    public void setEngine(boolean engine) {
        this.engine = engine;
    }

    public boolean isGear() {
        return gear;
    }

    public void setGear(boolean gear) {
        this.gear = gear;
    }

    public boolean isBelt() {
        return belt;
    }

    public void setBelt(boolean belt) {
        this.belt = belt;
    }

    /**
     * Shared by every instance: one static collator for the fa-IR locale, set up once when the
     * class loads.
     */
    private static Collator collator = Collator.getInstance(new Locale("fa", "IR"));

    static {
        // PRIMARY strength counts only base-letter differences, so names differing only in case or
        // accents compare as 0.
        collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int compareTo(SupplierJDto o) {
        // Orders by nameFa alone; since equals is not overridden, two distinct suppliers can
        // compare as 0 while being unequal.
        return collator.compare(this.nameFa, o.nameFa);
    }

    @Override
    public String toString() {
        return "SupplierJDto{" +
                "id=" + id +
                ", nameFa='" + nameFa + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", engine=" + engine +
                ", gear=" + gear +
                ", belt=" + belt +
                '}';
    }
}
