/*
 * Builds the plain-text receipt block for a gearbox oil change service. It prints the technician,
 * the current and next kilometer readings, and the oil details, then one line for each extra fluid
 * or filter that was changed. Notes and an optional price line follow. The block uses the same
 * CRLF layout as the other service carts.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

/**
 * Immutable pair of the DTO and the price flag; buildCart reads the DTO fresh on each call.
 */
public class GearOilCart implements  ServiceCart{
    private final GearOilServiceJDto dto ;
    private final boolean  addPrice ;

    public GearOilCart(GearOilServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {

        StringBuilder builder = new StringBuilder();

        builder.append("\r\n-- سرویس تعویض روغن گیربکس --\r\n");
        // The app resources give only the localized "unknown" text used as the supplier-name
        // fallback.
        Resources resources = ConfigApplication.getAppContext().getResources();

        if( dto.getTechnician() != null ) {
            builder.append("تکنسین: ")
                    .append(String.format(Locale.getDefault(), "%s %s",
                            dto.getTechnician().getFirstName(), dto.getTechnician().getLastName()))
                    .append("\r\n");
        }
        // Both kilometer readings are always printed, each formatted with comma grouping by
        // NumberHelper.
        builder.append("کیلومتر جاری: ").append(NumberHelper.numberReadBeautify(dto.getCurrentKilometer(), ","))
                .append("\r\nکیلومتر بعدی: ").append(NumberHelper.numberReadBeautify(dto.getNextKilometer(), ","))
                .append("\r\n");
        // The whole oil section, including type and API quality, appears only when a supplier is
        // set.
        if(dto.getOilSupplier() != null) {
            builder.append("تعویض روغن گیربکس: ");
            if( dto.getOilSupplier() != null)
                builder.append(dto.getOilSupplier().getNameFa());
            else
                builder.append(resources.getString(R.string.unknown));

            builder.append("\r\n");
            // Oil type and API quality go on one line, each prefixed by a space; a missing part is
            // simply left out.
            if( dto.getGearOilType() != null){
                builder.append(" ").append(dto.getGearOilType().getName());
            }

            if( dto.getOilApiQuality() != null)
                builder.append(" ").append(dto.getOilApiQuality().getApi());
            builder.append("\r\n");
        }
        // Boxed Boolean flags are null-checked before unboxing, which avoids a
        // NullPointerException.
        if(dto.getGearFilterChanged()!=null && dto.getGearFilterChanged()){
            builder.append("تعویض صافی گیربکس\r\n");
        }
        if(dto.getFrontDefOilChanged()!=null && dto.getFrontDefOilChanged()){
            builder.append("تعویض روغن دیفرانسیل جلو\r\n");
        }
        if(dto.getRearDefOilChanged()!=null && dto.getRearDefOilChanged()){
            builder.append("تعویض روغن دیفرانسیل عقب\r\n");
        }
        if(dto.getHelperGearOilChanged()!=null && dto.getHelperGearOilChanged()){
            builder.append("تعویض روغن کمک دیفرانسیل\r\n");
        }

        if(dto.getAdditionalDetails()!=null && !dto.getAdditionalDetails().isEmpty()){
            builder.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");
        }

        // When requested, the formatted total price in toman is added, with 0 passed to
        // PropertyHelper.pars as its second argument.
        if(addPrice){
            builder.append("-----");
            builder.append(" مبلغ      ");
            builder.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice( ),0),","));
            builder.append("  تومان");
            builder.append("\r\n");
        }
        builder.append("\r\n");
        return builder.toString();
    }
}
