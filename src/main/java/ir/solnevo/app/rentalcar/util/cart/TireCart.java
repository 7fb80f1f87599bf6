/*
 * Renders the tire-service section of a receipt from a TireServiceJDto. It appends one
 * CRLF-terminated line for each field that is present, in a fixed order: technician, kilometers,
 * supplier, build date, parsed tire specification, balance, air and nitrogen flags, changed and
 * punctured positions, details, and optionally the price. Resources is used only to turn the
 * balance type into its localized label. Most lines are skipped when their value is null or false,
 * so a sparse dto gives a short section.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.data.servicecar.model.TireBalanceType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.TireInsertedInfoHelper;

import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class TireCart implements ServiceCart {
    private final Resources resources;
    private final TireServiceJDto dto;
    /**
     * When false, the closing price line is left out.
     */
    private final boolean addPrice;

    public TireCart(Resources resources, final TireServiceJDto dto, boolean addPrice) {
        this.resources = resources;
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {
        StringBuilder cart = new StringBuilder("\r\n-- سرویس لاستیک --\r\n");

        // The technician's first and last names are joined with one space in the default locale.
        if (dto.getTechnician() != null) {
            cart.append("تکنسین: ").append(String.format(Locale.getDefault(), "%s %s",
                    dto.getTechnician().getFirstName(),
                    dto.getTechnician().getLastName())).append("\r\n");
        }

        // Both kilometer lines are written without a null check. NumberHelper groups the digits
        // with commas.
        cart.append("کیلومتر جاری: ").append(NumberHelper.numberReadBeautify(dto.getCurrentKilometer(), ",")).append("\r\n");
        cart.append("کیلومتر بعدی: ").append(NumberHelper.numberReadBeautify(dto.getNextKilometer(), ",")).append("\r\n");

        if (dto.getSupplier() != null) {
            cart.append("سازنده: ");

            // A supplier whose English name is "other" shows the free-text supplier name, but only
            // if that name is non-empty. Otherwise, including when the free-text name is blank,
            // the supplier's Persian name is shown.
            if (dto.getSupplier().getNameEn().equalsIgnoreCase("other") &&
                    dto.getSupplierName() != null && !dto.getSupplierName().isEmpty()) {
                cart.append(dto.getSupplierName());
            } else {
                cart.append(dto.getSupplier().getNameFa());
            }

            cart.append("\r\n");
        }

        if (dto.getBuildDate() != null) {
            cart.append("تاریخ تولید: ");
            PersianDate pd = new PersianDate(dto.getBuildDate());
            // Only the Persian month name and year are printed, so the build day is dropped.
            cart.append(String.format(Locale.getDefault(), "%s %d", pd.monthName(), pd.getShYear()));
            cart.append("\r\n");
        }

        if (dto.getTireInfo() != null) {
            // If parsing gives null, an empty TireInfo is used in its place, so the per-field null
            // checks below run on a real object.
            TireInsertedInfoHelper.TireInfo tireInfo = TireInsertedInfoHelper.parse(dto.getTireInfo());
            if (tireInfo == null)
                tireInfo = new TireInsertedInfoHelper.TireInfo();

            // Each specification field adds its own labelled line through a matching
            // TireInsertedInfoHelper text method, and only when that field is set.
            if (null != tireInfo.getType()) {
                cart.append("نوع لاستیک: ")
                        .append(TireInsertedInfoHelper.tireTypeText(tireInfo.getType(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getWidth()) {
                cart.append("عرض لاستیک: ")
                        .append(TireInsertedInfoHelper.tireWidthText(tireInfo.getWidth(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getRatio()) {
                cart.append("نسبت لاستیک: ")
                        .append(TireInsertedInfoHelper.tireRatioText(tireInfo.getRatio(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getBuildType()) {
                cart.append("نوع ساخت لاستیک: ")
                        .append(TireInsertedInfoHelper.tireBuildTypeText(tireInfo.getBuildType(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getRingDiameter()) {
                cart.append("قطر رینگ: ")
                        .append(TireInsertedInfoHelper.tireRingDiameterText(tireInfo.getRingDiameter(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getLoadIndex()) {
                cart.append("محدوده تحمل بار: ")
                        .append(TireInsertedInfoHelper.tireLoadIndexText(tireInfo.getLoadIndex(), false))
                        .append("\r\n");
            }

            if (null != tireInfo.getSpeedIndex()) {
                cart.append("محدوده سرعت لاستیک: ")
                        .append(TireInsertedInfoHelper.tireSpeedIndexText(tireInfo.getSpeedIndex(), false))
                        .append("\r\n");
            }
        }

        if (dto.getBalance() != null) {
            // The stored balance value is looked up as an enum ordinal with null as the default.
            // An ordinal that matches no TireBalanceType produces no balance line.
            TireBalanceType tb = TireBalanceType.findByOrdinal(dto.getBalance(), null);
            if (tb != null)
                cart.append("بالانس: ").append(resources.getString(tb.getStringResId())).append("\r\n");
        }

        // The Boolean flags are null-checked before unboxing, so null counts as false and adds no
        // line.
        if (dto.getWindAdjustment() != null && dto.getWindAdjustment()) {
            cart.append("تنظیم باد انجام شد").append("\r\n");
        }

        if (dto.getNitrogen() != null && dto.getNitrogen()) {
            cart.append("نیتروژن تزریق شد").append("\r\n");
        }

        ////////////////////////////تغییر لاستیک/////////////////////////
        if (dto.getChanged() != null && dto.getChanged() && dto.getChangePosition() > 0) {
            // changePosition is a bitmask of five tire positions: bits 1, 2, 4, 8 and 16 each add
            // one line, the first being the spare. For example, 6 (2|4) adds lines for both front
            // tires. Bits above 16 are ignored, and values of 0 or below are skipped by the guard
            // above.
            int position = dto.getChangePosition();
            if ((position & 1) == 1) {
                cart.append("تعویض لاستیک زاپاس").append("\r\n");
            }
            if ((position & 2) == 2) {
                cart.append("تعویض لاستیک جلو راننده").append("\r\n");
            }
            if ((position & 4) == 4) {
                cart.append("تعویض لاستیک جلو شاگرد").append("\r\n");
            }
            if ((position & 8) == 8) {
                cart.append("تعویض لاستیک عقب راننده").append("\r\n");
            }
            if ((position & 16) == 16) {
                cart.append("تعویض لاستیک عقب شاگرد").append("\r\n");
            }
        }

        ///////////////////////پنچر گیری/////////////////////////////////////
        if (dto.getPunctured() != null && dto.getPunctured() && dto.getPuncturedPosition() > 0) {
            // The punctured positions use the same bit layout as the change positions, so 9 (1|8)
            // reports the spare and the rear driver-side tire.
            int position = dto.getPuncturedPosition();
            if ((position & 1) == 1) {
                cart.append("پنچرگیری لاستیک زاپاس").append("\r\n");
            }
            if ((position & 2) == 2) {
                cart.append("پنچرگیری لاستیک جلو راننده").append("\r\n");
            }
            if ((position & 4) == 4) {
                cart.append("پنچرگیری لاستیک جلو شاگرد").append("\r\n");
            }
            if ((position & 8) == 8) {
                cart.append("پنچرگیری لاستیک عقب راننده").append("\r\n");
            }
            if ((position & 16) == 16) {
                cart.append("پنچرگیری لاستیک عقب شاگرد").append("\r\n");
            }
        }

        // An empty details string is treated like null and adds no line.
        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty()) {
            cart.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");
        }

        if (addPrice) {
            // The total price goes through PropertyHelper.pars with 0 as the fallback argument,
            // then through comma grouping, before the currency word is appended.
            cart.append("----- مبلغ      ").append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice(), 0), ",")).append("  تومان").append("\r\n");
        }

        // The extra CRLF leaves a blank line before whatever section comes next.
        return cart.append("\r\n").toString();
    }
}
