/*
 * Holds one priced SMS item as a Jackson DTO: an id, two name strings, a price, a price without
 * discount and a count. Unknown JSON properties are ignored, and there is no equals override, so
 * items compare by identity.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsItemJDto implements Serializable {
    private static final long serialVersionUID = -8074748445233804769L;

    private Long id;

    private String nameId;

    private String nameFa;

    /**
     * Integer wrappers, so an absent price, undiscounted price or count stays null instead of 0.
     */
    private Integer price;

    /**
     * No relation to price is enforced; for example, price 80 with priceNoDiscount 100 and price
     * 100 with priceNoDiscount 80 are both stored as given.
     */
    private Integer priceNoDiscount;

    private Integer countValue;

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

    public Integer getCountValue() {
        return countValue;
    }

    public void setCountValue(Integer countValue) {
        this.countValue = countValue;
    }

    @Override
    public String toString() {
        // Unlike several sibling DTOs, this prints every field.
        return "SmsItemJDto{" +
                "id=" + id +
                ", nameId='" + nameId + '\'' +
                ", nameFa='" + nameFa + '\'' +
                ", price=" + price +
                ", priceNoDiscount=" + priceNoDiscount +
                ", countValue=" + countValue +
                '}';
    }
}
