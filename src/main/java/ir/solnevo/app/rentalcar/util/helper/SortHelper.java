package ir.solnevo.app.rentalcar.util.helper;

import android.content.Context;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SupplierJDto;

import java.util.Collections;

/**
 * Sorts in place by the elements' natural order, then puts the entry equal to the miscellaneous or
 * other resource string at index 0.
 */
public class SortHelper {

    /*
        Add "سایر" to head of list
     */
    public static void sort(VehicleCategoryBrandJDtoList categories) {
        Context context = ConfigApplication.getAppContext();

        // find first item that matches "سایر"
        VehicleCategoryBrandJDto groupDont = null;
        for (VehicleCategoryBrandJDto categoryBrand : categories) {
            // Every brand must be non-null, or equals throws.
            if (categoryBrand.getBrand().equals(
                    context.getResources().getString(R.string.miscellaneous_value))) {
                groupDont = categoryBrand;
                break;
            }
        }

        // remove "سایر" if possible
        if (groupDont != null) {
            // Taken out before sorting so the ordering cannot move it. Only the first match is
            // moved, and later duplicates are sorted with the rest.
            categories.remove(groupDont);
        }

        // sort
        Collections.sort(categories);

        // add "سایر" to head if possible
        if (groupDont != null) {
            // add "سایر" to head
            categories.add(0, groupDont);
        }
    }

    /*
        Add "سایر" to head of list, then move the given brands to the head
     */
    public static void sort(VehicleCategoryBrandJDtoList groupMatchMembers, String[] teammateMatchingGroups) {
        // sort last item to head
        sort(groupMatchMembers);

        // if data-array null then return
        if (teammateMatchingGroups == null) {
            return;
        }

        // find selected all of groups match
        VehicleCategoryBrandJDtoList filteredGroupMatchMembers = new VehicleCategoryBrandJDtoList();
        // The given brands end up first, in array order, and unknown names are ignored. For
        // example, [Misc, A, B, C] with {"C","A"} becomes [C, A, Misc, B].
        for (String group : teammateMatchingGroups) {
            for (VehicleCategoryBrandJDto groupMatchMember : groupMatchMembers) {
                if (groupMatchMember.getBrand().equals(group)) {
                    filteredGroupMatchMembers.add(groupMatchMember);
                    break;
                }
            }
        }

        // remove selected items
        groupMatchMembers.removeAll(filteredGroupMatchMembers);

        // add selected items to head (by last to first)
        for (int i = filteredGroupMatchMembers.size() - 1; i >= 0; i--) {
            // Walking backwards while inserting at 0 keeps the array order at the head.
            groupMatchMembers.add(0, filteredGroupMatchMembers.get(i));
        }
    }

    public static void sort(VehicleBrandModelJDtoList categories) {
        Context context = ConfigApplication.getAppContext();

        // find first item that matches "سایر"
        VehicleBrandModelJDto groupDont = null;
        for (VehicleBrandModelJDto categoryBrand : categories) {
            // This overload matches on the model, not the brand.
            if (categoryBrand.getModel().equals(
                    context.getResources().getString(R.string.miscellaneous_value))) {
                groupDont = categoryBrand;
                break;
            }
        }

        // remove "سایر" if possible
        if (groupDont != null) {
            categories.remove(groupDont);
        }

        // sort
        Collections.sort(categories);

        // add "سایر" to head if possible
        if (groupDont != null) {
            // add "سایر" to head
            categories.add(0, groupDont);
        }
    }

    public static void sort(OilSupplierJDtoList oilSuppliers) {
        Context context = ConfigApplication.getAppContext();

        // find first item that matches "سایر"
        OilSupplierJDto groupDont = null;
        for (OilSupplierJDto oilSupplierJDto : oilSuppliers) {
            // Supplier lists match getNameFa against other_value, not miscellaneous_value.
            if (oilSupplierJDto.getNameFa().equals(
                    context.getResources().getString(R.string.other_value))) {
                groupDont = oilSupplierJDto;
                break;
            }
        }

        // remove "سایر" if possible
        if (groupDont != null) {
            oilSuppliers.remove(groupDont);
        }

        // sort
        Collections.sort(oilSuppliers);

        // add "سایر" to head if possible
        if (groupDont != null) {
            // add "سایر" to head
            oilSuppliers.add(0, groupDont);
        }
    }

    public static void sort(SupplierJDtoList suppliers) {
        Context context = ConfigApplication.getAppContext();

        // find first item that matches "سایر"
        SupplierJDto groupDont = null;
        for (SupplierJDto supplierJDto : suppliers) {
            // Matches the same way as the oil supplier overload.
            if (supplierJDto.getNameFa().equals(
                    context.getResources().getString(R.string.other_value))) {
                groupDont = supplierJDto;
                break;
            }
        }

        // remove "سایر" if possible
        if (groupDont != null) {
            suppliers.remove(groupDont);
        }

        // sort
        Collections.sort(suppliers);

        // add "سایر" to head if possible
        if (groupDont != null) {
            // add "سایر" to head
            suppliers.add(0, groupDont);
        }
    }
}
