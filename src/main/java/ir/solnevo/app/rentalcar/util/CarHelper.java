package ir.solnevo.app.rentalcar.util;

import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class CarHelper {

    /**
     * The name a car's list row shows. A type flagged "other" stands for any model of its brand,
     * so its model name alone says little and the brand goes first: "brand model". Any other type
     * shows its model. A null car type gives an empty name.
     */
    public static String modelNameResolver(CarTypeJDto carType) {
        if (carType == null) {
            return "";
        }
        if (PropertyHelper.pars(carType.getOtherFlag()) && carType.getBrand() != null) {
            return String.format(Locale.getDefault(), "%s %s", carType.getBrand(), carType.getModel());
        }
        return carType.getModel();
    }
}
