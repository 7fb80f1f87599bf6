/*
 * Flattens a car into fields a display can read directly: title, model, build year, rate counts,
 * city name, one cost per rental period and an image URI. The CarJDto constructor does the
 * conversion and keeps the source object, which getCarDto returns. The other constructors build
 * partial instances with no source object, and setters let callers overwrite any field afterwards.
 */
package ir.solnevo.app.rentalcar.data.model.dto;

import ir.solnevo.app.rentalcar.data.VehiclePriceType;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarPriceJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.List;

public class CarDto {

    /**
     * Holds the source object only when built from a CarJDto; it stays null for the other
     * constructors.
     */
    private CarJDto carDto;
    private Long id;
    private String mTitle;
    private String mModelName;
    private Integer mBurnYear;
    private Integer mDailyRentCost;
    private Integer mHourRentCost;
    private Integer mWeeklyRentCost;
    private Integer mMonthlyRentCost;
    private Integer mPositiveRate;
    private Integer mNegativeRate;
    private String mImageUri;
    private String mCityName;

    public CarDto() {
    }

    public CarDto(Long id) {
        this.id = id;
    }

    /**
     * Weekly and monthly costs are not parameters here, so they stay null.
     */
    public CarDto(Long id, String title, String modelName, Integer burnYear, Integer dailyRentCost, Integer hourRentCost, Integer positiveRate, Integer negativeRate, String imageUri, String cityName) {
        this.id = id;
        mTitle = title;
        mModelName = modelName;
        mBurnYear = burnYear;
        mDailyRentCost = dailyRentCost;
        mHourRentCost = hourRentCost;
        mPositiveRate = positiveRate;
        mNegativeRate = negativeRate;
        mImageUri = imageUri;
        mCityName = cityName;
    }

    public CarDto(CarJDto car) {
        // Delegates with hourly and daily cost 0 and null image and city, all replaced below.
        // car.getCarType() must be non-null, or getModel() throws NullPointerException.
        this(car.getId(), car.getTitle(), car.getCarType().getModel(), car.getBornYear(), 0, 0, car.getPositiveRate(), car.getNegativeRate(), null, null);
        carDto = car;
        // A missing city becomes an empty string rather than null.
        if (car.getCity() != null)
            mCityName = car.getCity().getCity();
        else
            mCityName = "";
        // Each price is translated to a period and stored in its field; a later entry of the same
        // period overwrites an earlier one. Periods outside the four cases are ignored. Absent
        // hourly or daily prices stay 0, while absent weekly or monthly prices stay null.
        List<CarPriceJDto> prices = car.getPrices();
        if (prices != null) {
            for (CarPriceJDto price : prices) {
                VehiclePriceType priceType = VehiclePriceType.translate(price.getType());
                switch (priceType) {
                    case HOURLY:
                        mHourRentCost = price.getValue();
                        break;
                    case DAILY:
                        mDailyRentCost = price.getValue();
                        break;
                    case WEEKLY:
                        mWeeklyRentCost = price.getValue();
                        break;
                    case MONTHLY:
                        mMonthlyRentCost = price.getValue();
                        break;
                }
            }
        }
        List<ImageJDto> images = car.getImages();
        // Only the first image is used. For image id 7 the URI is the server address followed by
        // "/api/v1/image/7"; a null or empty list gives null.
        mImageUri = images != null && images.size() > 0 ? Settings.getServerIp() + "/api/v1/image/" + images.get(0).getId() : null;
    }

    public CarJDto getCarDto() {
        return carDto;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    /**
     * Reads the same field that setBurnDate writes.
     */
    public Integer getBornYear() {
        return mBurnYear;
    }

    public void setBurnDate(Integer burnDate) {
        mBurnYear = burnDate;
    }

    public Integer getDailyRentCost() {
        return mDailyRentCost;
    }

    public void setDailyRentCost(Integer dailyRentCost) {
        mDailyRentCost = dailyRentCost;
    }

    public Integer getHourRentCost() {
        return mHourRentCost;
    }

    public void setHourRentCost(Integer hourRentCost) {
        mHourRentCost = hourRentCost;
    }

    public Integer getWeeklyRentCost() {
        return mWeeklyRentCost;
    }

    public void setWeeklyRentCost(Integer mWeeklyRentCost) {
        this.mWeeklyRentCost = mWeeklyRentCost;
    }

    public Integer getMonthlyRentCost() {
        return mMonthlyRentCost;
    }

    public void setMonthlyRentCost(Integer mMonthlyRentCost) {
        this.mMonthlyRentCost = mMonthlyRentCost;
    }

    public Integer getPositiveRate() {
        return mPositiveRate;
    }

    public void setPositiveRate(Integer positiveRate) {
        mPositiveRate = positiveRate;
    }

    public Integer getNegativeRate() {
        return mNegativeRate;
    }

    public void setNegativeRate(Integer negativeRate) {
        mNegativeRate = negativeRate;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String imageUri) {
        mImageUri = imageUri;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }
}
