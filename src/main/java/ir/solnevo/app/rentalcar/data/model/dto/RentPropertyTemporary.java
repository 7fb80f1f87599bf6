/*
 * Copies a rental property's key and value text into a mutable record that also carries key and
 * value ids and delete/add markers. Equality and hashing use only the id, so an edited copy still
 * matches the original in sets and lists.
 */
package ir.solnevo.app.rentalcar.data.model.dto;

import ir.solnevo.app.rentalcar.data.model.jdto.RentKeyPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentValuePropertyJDto;

import java.util.Objects;

public class RentPropertyTemporary extends RentPropertyJDto {
    private static final long serialVersionUID = -879061832477033508L;

    private boolean deleteFlag;
    private boolean addFlag;
    private Long keyId;
    private Long valueId;

    /**
     * keyId and valueId come from the arguments, not from the copied property.
     */
    public RentPropertyTemporary(RentPropertyJDto property, Long keyId, Long valueId) {
        setId(property.getId());
        setKeyFa(property.getKeyFa());
        setKeyName(property.getKeyName());
        setValueFa(property.getValueFa());
        setValueName(property.getValueName());
        setValueText(property.getValueText());

        this.keyId = keyId;
        this.valueId = valueId;
    }

    /**
     * key must be non-null. A null value leaves valueName and valueFa unset, while valueText is
     * still stored.
     */
    public RentPropertyTemporary(long id, RentKeyPropertyJDto key, RentValuePropertyJDto value, Long keyId, Long valueId, String valueText) {
        setId(id);
        setKeyFa(key.getKeyFa());
        setKeyName(key.getKeyName());
        if (value != null) {
            setValueName(value.getValueName());
            setValueFa(value.getValueFa());
        }
        this.keyId = keyId;
        this.valueId = valueId;
        setValueText(valueText);
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    /**
     * Delete and add exclude each other; clearFlag resets both.
     */
    public void setDeleteFlag() {
        this.deleteFlag = true;
        this.addFlag = false;
    }

    public boolean isAddFlag() {
        return addFlag;
    }

    public void setAddFlag() {
        this.addFlag = true;
        this.deleteFlag = false;
    }

    public void clearFlag() {
        this.addFlag = false;
        this.deleteFlag = false;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getValueId() {
        return valueId;
    }

    public void setValueId(Long valueId) {
        this.valueId = valueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final RentPropertyTemporary other = (RentPropertyTemporary) o;
        // Compares unboxed ids, so both records need a non-null id or longValue throws
        // NullPointerException.
        return this.getId().longValue() == other.getId().longValue();
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, keeping the two consistent.
        return Objects.hash(getId());
    }
}
