/*
 * Carries one property of a car as read from JSON: an id, a key and a chosen value, each under two
 * names, plus typed-in text. Jackson builds it through the default constructor and the setters and
 * drops any JSON property it does not know. Every field is a reference type, so each one is null
 * when the JSON leaves it out, and nothing here checks that any field is set.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A feature or requirement of a car: a key and its chosen value. valueText carries typed-in
 * input (digits for number keys); it is null when a listed value was chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentPropertyJDto implements Serializable {

    private static final long serialVersionUID = 7934048024675162324L;

    /**
     * Boxed, so an entry whose JSON has no id keeps null here instead of 0.
     */
    private Long id;
    private String keyName;
    private String keyFa;
    private String valueName;
    private String valueFa;
    /**
     * Holds the text exactly as received; nothing here checks that it is digits or trims it.
     */
    private String valueText;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyFa() {
        return keyFa;
    }

    public void setKeyFa(String keyFa) {
        this.keyFa = keyFa;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getValueFa() {
        return valueFa;
    }

    public void setValueFa(String valueFa) {
        this.valueFa = valueFa;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    @Override
    public String toString() {
        // Prints all six fields, the texts in quotes, so a null field shows as null and an empty
        // one as two quotes.
        return "RentPropertyJDto{" +
                "id=" + id +
                ", keyName='" + keyName + '\'' +
                ", keyFa='" + keyFa + '\'' +
                ", valueName='" + valueName + '\'' +
                ", valueFa='" + valueFa + '\'' +
                ", valueText='" + valueText + '\'' +
                '}';
    }
}
