/*
 * Formats supplier names and filters oil supplier lists using saved preferences. The "other"
 * supplier is found by comparing either of its names against a localized resource string, and
 * removal reuses that lookup. The selective filter reads an indicator and an id set from settings,
 * keeps only the saved ids, and moves the "other" entry to the front. The engine oil and gear oil
 * wrappers differ only in their setting keys.
 */
package ir.solnevo.app.rentalcar.util.helper;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.HashSet;
import java.util.Locale;

public class SupplierHelper {

    /**
     * With an English name, the result is the Persian name, a line break, then the English name;
     * otherwise it is the Persian name alone.
     */
    public static String formatName(final OilSupplierJDto supplier) {
        if (supplier.getNameEn() != null) {
            return String.format(Locale.getDefault(), "%s\n%s", supplier.getNameFa(), supplier.getNameEn());
        } else {
            return supplier.getNameFa();
        }
    }

    public static String formatName(final SupplierJDto supplier) {
        if (supplier.getNameEn() != null) {
            return String.format(Locale.getDefault(), "%s\n%s", supplier.getNameFa(), supplier.getNameEn());
        } else {
            return supplier.getNameFa();
        }
    }

    public static void removeOtherSupplier(final OilSupplierJDtoList supplierList) {
        var otherSupplier = getOtherSupplier(supplierList);
        if (otherSupplier != null){
            supplierList.remove(otherSupplier);
        }
    }

    /**
     * Returns the first entry whose Persian or English name equals the resource text, or null if
     * there is none; each Persian name must be non-null because equals is called on it.
     */
    public static OilSupplierJDto getOtherSupplier(final OilSupplierJDtoList supplierList) {
        var otherValue = ConfigApplication.getAppContext().getResources().getString(R.string.other_value);
        for (var supplier : supplierList) {
            if (supplier.getNameFa().equals(otherValue) ||
                    (supplier.getNameEn() != null && supplier.getNameEn().equals(otherValue))) {
                return supplier;
            }
        }
        return null;
    }

    // A non-zero indicator setting enables filtering by the saved id set;
    // the "other" supplier, when present, is always placed first.
    public static OilSupplierJDtoList applySelective(final OilSupplierJDtoList supplierJDtoList,
                                                     final String indicatorKey, final String keysKey) {
        OilSupplierJDtoList result = new OilSupplierJDtoList();
        // Even an empty input yields a new list, so callers never receive the input list itself.
        if (supplierJDtoList.isEmpty()) {
            return result;
        }

        var context = ConfigApplication.getAppContext();
        var indicator = Settings.getLong(context, indicatorKey, 0L);
        // A zero indicator, or a set of saved ids that is empty, copies the whole input unchanged.
        if (indicator == 0) {
            result.addAll(supplierJDtoList);
        } else {
            var keys = Settings.getLongSet(context, keysKey, new HashSet<>());
            if (keys.isEmpty()) {
                result.addAll(supplierJDtoList);
            } else {
                for (var key : keys) {
                    // Matches by building an id-only instance, so the lookup depends on how
                    // indexOf compares entries; saved ids absent from the list are skipped.
                    var indexOf = supplierJDtoList.indexOf(new OilSupplierJDto(key));
                    if (indexOf == -1)
                        continue;
                    // Kept entries follow the iteration order of the saved set, not the order of
                    // the input.
                    result.add(supplierJDtoList.get(indexOf));
                }
                // The "other" entry is taken from the full input so it is shown even when its id
                // was not saved; it is removed from the result first so it cannot appear twice.
                final OilSupplierJDto otherSupplierJDto = getOtherSupplier(supplierJDtoList);
                removeOtherSupplier(result);
                if (otherSupplierJDto != null) {
                    result.add(0, otherSupplierJDto);
                }
            }
        }
        return result;
    }

    public static OilSupplierJDtoList applySelectiveEngineOil(final OilSupplierJDtoList supplierJDtoList) {
        return applySelective(supplierJDtoList, "engine_oil_list_show", "engine_oil_selective_list");
    }

    public static OilSupplierJDtoList applySelectiveGearOil(final OilSupplierJDtoList supplierJDtoList) {
        return applySelective(supplierJDtoList, "gear_oil_list_show", "gear_oil_selective_list");
    }
}
