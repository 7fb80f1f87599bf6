package ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An item as it was sold in a sale: a copy of the sale item's name and price at that time, with
 * the sale item's tracking code and the count sold.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SoldItemJDto implements Serializable {

    private static final long serialVersionUID = -9032425753003972262L;

    private Long id;
    private String trackingCode;
    private String name;
    private Long price;
    private Integer count;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "SoldItemJDto{" +
                "id=" + id +
                ", trackingCode='" + trackingCode + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", count=" + count +
                '}';
    }
}
