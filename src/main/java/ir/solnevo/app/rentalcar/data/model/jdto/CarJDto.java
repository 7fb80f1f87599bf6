/*
 * Describes one car listing as a Jackson-mapped, Java-serializable bean: scalar data such as
 * title, rates, year and flags, plus nested type, store, owner, city, image and price objects. The
 * full constructor fills every field except deactivate, publishState and deleted, which are set
 * only by their setters or from JSON. toString prints only the scalar fields and ends with an
 * ellipsis in place of the nested objects.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarJDto implements Serializable {

    private static final long serialVersionUID = -5100459485913583736L;

    private Long id;
    private String title;
    /**
     * Boxed rates may be null; string concatenation in toString then prints the word null for
     * them.
     */
    private Integer positiveRate;
    private Integer negativeRate;
    private Integer bornYear;

    private CarTypeJDto carType;
    private StoreJDto store;
    private UserJDto user;
    /**
     * Both lists are kept as the same reference the setter or constructor receives, and are null
     * when the JSON lacks the key.
     */
    private List<ImageJDto> images;
    private List<CarPriceJDto> prices;
    private CityJDto city;

    private Boolean deactivate;
    private PublishStateJDto publishState;
    private Boolean deleted;

    public CarJDto() {
    }

    /**
     * The parameter list puts city before user, unlike the assignment order below, so positional
     * callers must follow this signature; deactivate, publishState and deleted stay null after
     * this call.
     */
    public CarJDto(Long id, String title, Integer positiveRate, Integer negativeRate, Integer bornYear, CarTypeJDto carType, StoreJDto store, CityJDto city, UserJDto user, List<ImageJDto> images, List<CarPriceJDto> prices) {
        this.id = id;
        this.title = title;
        this.positiveRate = positiveRate;
        this.negativeRate = negativeRate;
        this.bornYear = bornYear;
        this.carType = carType;
        this.store = store;
        this.user = user;
        this.images = images;
        this.prices = prices;
        this.city=city;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPositiveRate() {
        return positiveRate;
    }

    public void setPositiveRate(Integer positiveRate) {
        this.positiveRate = positiveRate;
    }

    public Integer getNegativeRate() {
        return negativeRate;
    }

    public void setNegativeRate(Integer negativeRate) {
        this.negativeRate = negativeRate;
    }

    public Integer getBornYear() {
        return bornYear;
    }

    public void setBornYear(Integer bornYear) {
        this.bornYear = bornYear;
    }

    public CarTypeJDto getCarType() {
        return carType;
    }

    public void setCarType(CarTypeJDto carType) {
        this.carType = carType;
    }

    public StoreJDto getStore() {
        return store;
    }

    public void setStore(StoreJDto store) {
        this.store = store;
    }

    public CityJDto getCity() {
        return city;
    }

    public void setCity(CityJDto city) {
        this.city = city;
    }

    public UserJDto getUser() {
        return user;
    }

    public void setUser(UserJDto user) {
        this.user = user;
    }

    public List<ImageJDto> getImages() {
        return images;
    }

    public void setImages(List<ImageJDto> images) {
        this.images = images;
    }

    public List<CarPriceJDto> getPrices() {
        return prices;
    }

    public void setPrices(List<CarPriceJDto> prices) {
        this.prices = prices;
    }

    public Boolean getDeactivate() {
        return deactivate;
    }

    public void setDeactivate(Boolean deactivate) {
        this.deactivate = deactivate;
    }

    public PublishStateJDto getPublishState() {
        return publishState;
    }

    public void setPublishState(PublishStateJDto publishState) {
        this.publishState = publishState;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Skips nested objects and lists, so their own toString methods are never called; id 5 and
     * title Pride give text beginning "CarJDto{id=5, title=Pride, positiveRate=", with the title
     * unquoted.
     */
    @Override
    public String toString() {
        return "CarJDto{" +
                "id=" + id +
                ", title=" + title +
                ", positiveRate=" + positiveRate +
                ", negativeRate=" + negativeRate +
                ", bornYear=" + bornYear +
                ", deactivate=" + deactivate +
                ", deleted=" + deleted +
                "...}";
    }
}
