package ir.solnevo.app.rentalcar.util.helper;

import ir.solnevo.app.rentalcar.data.holder.CarTypeJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;

/**
 * Both methods build a new list and leave the input unchanged.
 */
public class ShadeHelper {

    /**
     * If data has category-fa equal to any categoryFaNames items we delete it from data
     *
     * @param categoryFaNames string of CategoryFa that want not to show
     */
    public static VehicleCategoryJDtoList shade(VehicleCategoryJDtoList categories, String[] categoryFaNames) {
        // Names are compared case-insensitively with getNameFa. An item with a null name never
        // matches and is kept, and an empty names array keeps everything.
        VehicleCategoryJDtoList filteredCategories = new VehicleCategoryJDtoList();

        boolean isInList;
        for (VehicleCategoryJDto cartype : categories) {
            isInList = false;
            for (String categoryFaName : categoryFaNames) {
                if (categoryFaName.equalsIgnoreCase(cartype.getNameFa())) {
                    isInList = true;
                    break;
                }
            }
            if (!isInList) {
                filteredCategories.add(cartype);
            }
        }

        return filteredCategories;
    }

    /**
     * If data has category equal to any categoryFaNames items we delete it from data
     *
     * @param categoryFaNames string of CategoryFa that want not to show
     */
    public static CarTypeJDtoList shade(CarTypeJDtoList carTypes, String[] categoryFaNames) {
        // Unlike the category overload, this matches on getCategory rather than the name.
        CarTypeJDtoList filteredCarTypes = new CarTypeJDtoList();

        boolean isInList;
        for (CarTypeJDto cartype : carTypes) {
            isInList = false;
            for (String categoryFaName : categoryFaNames) {
                if (categoryFaName.equalsIgnoreCase(cartype.getCategory())) {
                    isInList = true;
                    break;
                }
            }
            if (!isInList) {
                filteredCarTypes.add(cartype);
            }
        }

        return filteredCarTypes;
    }
}
