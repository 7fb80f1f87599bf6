/*
 * Derives category, brand and model lists from a flat list of car types, each carrying its
 * category, brand and model. The category and brand methods remove duplicates through a HashMap
 * keyed by the category or brand string, keeping the first entry seen for each key. They return
 * the map's values, so the output order follows the map, not the input. The model methods keep
 * input order, filter by brand and optionally by category, and keep only the first entry marked
 * with the other flag.
 */
package ir.solnevo.app.rentalcar.util.helper;

import ir.solnevo.app.rentalcar.data.holder.CarTypeJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarTypeHelper {
    public static VehicleCategoryJDtoList getCategories(CarTypeJDtoList carTypeJDtoList) {

        Map<String, VehicleCategoryJDto> list = new HashMap<>();

        for (CarTypeJDto carTypeJDto : carTypeJDtoList) {
            // Each distinct category key gets a new VehicleCategoryJDto copied from the first car
            // type that has it.
            if (!list.containsKey(carTypeJDto.getCategory())) {
                VehicleCategoryJDto vehicleCategoryJDto = carTypeJDto.getVehicleCategory();
                list.put(carTypeJDto.getCategory(), new VehicleCategoryJDto(
                        vehicleCategoryJDto.getId(),
                        vehicleCategoryJDto.getName(),
                        vehicleCategoryJDto.getNameFa()
                ));
            }
        }

        VehicleCategoryJDtoList result = new VehicleCategoryJDtoList();
        result.addAll(list.values());

        return result;
    }

    public static VehicleCategoryBrandJDtoList getBrands(CarTypeJDtoList carTypeJDtoList) {

        Map<String, VehicleCategoryBrandJDto> list = new HashMap<>();

        for (CarTypeJDto carTypeJDto : carTypeJDtoList) {
            if (!list.containsKey(carTypeJDto.getBrand())) {
                // The brand entry takes the id of the first car type with that brand, so its id is
                // a car type id.
                list.put(carTypeJDto.getBrand(), new VehicleCategoryBrandJDto(
                        carTypeJDto.getId(),
                        carTypeJDto.getBrand(),
                        carTypeJDto.getVehicleCategory()
                ));
            }
        }

        VehicleCategoryBrandJDtoList result = new VehicleCategoryBrandJDtoList();
        result.addAll(list.values());

        return result;
    }

    public static VehicleCategoryBrandJDtoList getBrands(CarTypeJDtoList carTypeJDtoList, String category) {

        Map<String, VehicleCategoryBrandJDto> list = new HashMap<>();

        for (CarTypeJDto carTypeJDto : carTypeJDtoList) {
            // Matches category against the name of the car type's vehicle category, then copies
            // that category before attaching it to the brand.
            if (carTypeJDto.getVehicleCategory().getName().equals(category)) {
                if (!list.containsKey(carTypeJDto.getBrand())) {
                    VehicleCategoryJDto vehicleCategoryJDto = new VehicleCategoryJDto(
                            carTypeJDto.getVehicleCategory().getId(),
                            carTypeJDto.getVehicleCategory().getName(),
                            carTypeJDto.getVehicleCategory().getNameFa());

                    list.put(carTypeJDto.getBrand(), new VehicleCategoryBrandJDto(
                            carTypeJDto.getId(),
                            carTypeJDto.getBrand(),
                            vehicleCategoryJDto
                    ));
                }
            }
        }

        VehicleCategoryBrandJDtoList result = new VehicleCategoryBrandJDtoList();
        result.addAll(list.values());

        return result;
    }

    public static VehicleBrandModelJDtoList getModels(CarTypeJDtoList carTypeJDtoList, String brand) {
        VehicleBrandModelJDtoList result = new VehicleBrandModelJDtoList();

        // Records whether an other-flagged model was already added, so at most one reaches the
        // result.
        boolean gotOtherFlag = false;
        for (CarTypeJDto carTypeJDto : carTypeJDtoList) {
            if (carTypeJDto.getBrand().equals(brand)) {

                // Entries without the other flag always pass; an other-flagged entry passes only
                // if none was taken yet. For A, other1, B, other2 the result is A, other1, B.
                if (!carTypeJDto.getOtherFlag() || !gotOtherFlag) {
                    if (carTypeJDto.getOtherFlag()) {
                        gotOtherFlag = true;
                    }
                    result.add(new VehicleBrandModelJDto(
                            carTypeJDto.getId(), carTypeJDto.getModel(), carTypeJDto.getOtherFlag(), carTypeJDto.getBrandAsDto()));
                }
            }
        }

        return result;
    }

    public static VehicleBrandModelJDtoList getModels(CarTypeJDtoList carTypeJDtoList, String category, String brand) {
        VehicleBrandModelJDtoList result = new VehicleBrandModelJDtoList();

        boolean gotOtherFlag = false;
        for (CarTypeJDto carTypeJDto : carTypeJDtoList) {
            // Applies the same rule as the brand-only version, after also requiring a category
            // name match.
            if (carTypeJDto.getVehicleCategory().getName().equals(category) && carTypeJDto.getBrand().equals(brand)) {
                if (!carTypeJDto.getOtherFlag() || !gotOtherFlag) {
                    if (carTypeJDto.getOtherFlag()) {
                        gotOtherFlag = true;
                    }
                    result.add(new VehicleBrandModelJDto(
                            carTypeJDto.getId(), carTypeJDto.getModel(), carTypeJDto.getOtherFlag(), carTypeJDto.getBrandAsDto()));
                }
            }
        }

        return result;
    }

    public static String modelWithCategoryFormatName(CarTypeJDto carType) {
        // When PropertyHelper.pars of the other flag is false and a category exists, the model is
        // followed by brand and category on a second line, so model X, brand Y and category Z give
        // "X\nY, Z". Otherwise the model is shown alone.
        if (!PropertyHelper.pars(carType.getOtherFlag()) && carType.getCategory() != null) {
            return String.format(Locale.getDefault(),
                    "%s\n%s, %s", carType.getModel(), carType.getBrand(), carType.getCategory());
        } else {
            return carType.getModel();
        }
    }
}
