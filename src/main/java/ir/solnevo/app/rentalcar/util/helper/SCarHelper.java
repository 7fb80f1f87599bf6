/*
 * Builds a "brand, model" display name from the car's type, and returns "(null)" when the type is
 * missing; a null carJDto throws.
 */
package ir.solnevo.app.rentalcar.util.helper;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;

import java.util.Locale;

public class SCarHelper {

    public static String extractCarName(SCarJDto carJDto) {

        if(carJDto.getCarType()==null){
            return "(null)";
        }

        return String.format(Locale.getDefault(), "%s, %s",
                carJDto.getCarType().getBrand(), carJDto.getCarType().getModel());
    }

}
