package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The store part of a car query: the name, description and logo of the store that rents the car.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreDetailsJDto implements Serializable {

    private static final long serialVersionUID = 4814399129077925218L;

    private String storeName;
    private String storeDescription;
    /**
     * Null when the store has no logo.
     */
    private ImageJDto storeLogo;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreDescription() {
        return storeDescription;
    }

    public void setStoreDescription(String storeDescription) {
        this.storeDescription = storeDescription;
    }

    public ImageJDto getStoreLogo() {
        return storeLogo;
    }

    public void setStoreLogo(ImageJDto storeLogo) {
        this.storeLogo = storeLogo;
    }

    @Override
    public String toString() {
        return "StoreDetailsJDto{" +
                "storeName='" + storeName + '\'' +
                ", storeDescription='" + storeDescription + '\'' +
                ", storeLogo=" + storeLogo +
                '}';
    }
}
