/*
 * Holds one priced subscription item as a Jackson DTO: an id, two name strings, a price, a price
 * without discount and a day value. Unknown JSON properties are ignored, and instances compare by
 * identity.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeItemJDto implements Serializable {

    private static final long serialVersionUID = -1017141515034799403L;

    private Long id;

    private String nameId;

    private String nameFa;

    private Integer price;

    /**
     * No relation to price is checked; both stay null when absent, since they are Integer
     * wrappers.
     */
    private Integer priceNoDiscount;

    /**
     * Carried as given, with no bound checked; a 0 or negative value is stored unchanged.
     */
    private Integer dayValue;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getNameFa() {
        return nameFa;
    }

    public void setNameFa(String nameFa) {
        this.nameFa = nameFa;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getPriceNoDiscount() {
        return priceNoDiscount;
    }

    public void setPriceNoDiscount(Integer priceNoDiscount) {
        this.priceNoDiscount = priceNoDiscount;
    }

    public Integer getDayValue() {
        return dayValue;
    }

    public void setDayValue(Integer dayValue) {
        this.dayValue = dayValue;
    }

    @Override
    public String toString() {
        // Prints all six fields, so the full item shows up in logs.
        return "SubscribeItemJDto{" +
                "id=" + id +
                ", nameId='" + nameId + '\'' +
                ", nameFa='" + nameFa + '\'' +
                ", price=" + price +
                ", priceNoDiscount=" + priceNoDiscount +
                ", dayValue=" + dayValue +
                '}';
    }
}
