/*
 * Renders one engine-oil service record as CRLF-terminated message lines: header, optional
 * technician, current and next kilometers, the oil change with its supplier, type and API quality,
 * each filter or wash done, inspection or change lines for fluids, details and an optional price.
 * Its service flags are read through is-prefixed accessors used directly as conditions, without
 * the null checks the other carts apply.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class EngineOilCart implements ServiceCart {

    private final EngineOilServiceJDto dto;
    private final boolean addPrice;

    public EngineOilCart(EngineOilServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {
        StringBuilder sms = new StringBuilder();
        sms.append("\r\n-- سرویس تعویض روغن موتور --\r\n");
        // Resources serve only the unknown fallback when no oil supplier is set.
        Resources res = ConfigApplication.getAppContext().getResources();
        if (dto.getTechnician() != null) {
            sms.append("تکنسین: ");
            sms.append(String.format(Locale.getDefault(), "%s %s",
                    dto.getTechnician().getFirstName(),
                    dto.getTechnician().getLastName()));
            sms.append("\r\n");
        }
        sms.append("کیلومتر جاری: ");
        sms.append(NumberHelper.numberReadBeautify(dto.getCurrentKilometer(), ","));
        sms.append("\r\nکیلومتر بعدی: ");
        sms.append(NumberHelper.numberReadBeautify(dto.getNextKilometer(), ","));
        sms.append("\r\n");

        // The oil-change entry spans two lines: supplier (or the unknown string) on the first,
        // then type name and API quality, each preceded by a space, on the second; if both are
        // null the second line is left blank.
        if (dto.isEngineOilChanged()) {
            sms.append("تعویض روغن موتور: ");
            if (dto.getOilSupplier() != null)
                sms.append(dto.getOilSupplier().getNameFa());
            else sms.append(res.getString(R.string.unknown));
            sms.append("\r\n");
            if (dto.getEngineOilType() != null)
                sms.append(" ").append(dto.getEngineOilType().getName());
            if (dto.getOilApiQuality() != null)
                sms.append(" ").append(dto.getOilApiQuality().getApi());
            sms.append("\r\n");
        }
        if (dto.isOilFilterChanged())
            sms.append("تعویض فیلتر روغن\r\n");
        if (dto.isAirFilterChanged())
            sms.append("تعویض فیلتر هوا\r\n");
        if (dto.isCabinFilterChanged())
            sms.append("تعویض فیلتر کابین\r\n");
        if (dto.isFuelFilterChanged())
            sms.append("تعویض فیلتر سوخت\r\n");
        if (dto.isEngineInsideWashed())
            sms.append("شستشوی داخل موتور\r\n");
        if (dto.isThrottleWashed())
            sms.append("شستشوی دریچه گاز\r\n");

        // Inspection takes priority over change: if both are reported only the inspection line
        // appears, and the same holds for hydraulic oil below.
        if (dto.isBrakeOilChecked())
            sms.append("بازبینی روغن ترمز\r\n");
        else if (dto.isBrakeOilChanged())
            sms.append("تعویض روغن ترمز\r\n");

        if (dto.isHydraulicOilChecked())
            sms.append("بازبینی روغن هیدرولیک\r\n");
        else if (dto.isHydraulicOilChanged())
            sms.append("تعویض روغن هیدرولیک\r\n");

        // Gear oil, battery water and antifreeze have only an inspection line, with no change
        // variant.
        if (dto.isVaskasinChecked())
            sms.append("بازبینی روغن دنده\r\n");

        if (dto.isBatteryWaterChecked())
            sms.append("بازبینی آب باتری\r\n");

        if (dto.isAntifreezeChecked())
            sms.append("بازبینی ضد یخ\r\n");

        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty())
            sms.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");

        // The price is appended only when addPrice was true at construction.
        if (addPrice) {
            sms.append("----- مبلغ      ");
            sms.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice(), 0), ","));
            sms.append("  تومان\r\n");
        }

        sms.append("\r\n");
        return sms.toString();
    }
}
