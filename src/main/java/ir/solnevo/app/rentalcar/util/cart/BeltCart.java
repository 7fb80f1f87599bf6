/*
 * Renders one belt-service record as a block of CRLF-terminated text lines for a message: a
 * header, the technician if present, current and next kilometers, the supplier name or a localized
 * unknown, one line per belt part marked changed, optional details, and optionally the price. The
 * constructor fixes the record and the price flag, and buildCart only reads them, so repeated
 * calls on an unchanged record give the same text.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class BeltCart implements ServiceCart {

    private final BeltServiceJDto dto;
    /**
     * When true, buildCart appends the price line; when false the block carries no amount.
     */
    private final boolean addPrice;

    public BeltCart(BeltServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {
        StringBuilder sms = new StringBuilder();
        sms.append("\r\n-- سرویس تسمه --\r\n");
        // Resources come from the application context and serve only the unknown-supplier fallback
        // below.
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
        sms.append("\r\nسازنده: ");
        if (dto.getSupplier() != null)
            sms.append(dto.getSupplier().getNameFa());
        else sms.append(res.getString(R.string.unknown));
        sms.append("\r\n");

        // Each flag is a Boolean wrapper, so null is checked first and counts as not changed;
        // unboxing a null would throw.
        if (dto.getTimingBeltChanged() != null && dto.getTimingBeltChanged())
            sms.append("تعویض تسمه تایم\r\n");
        if (dto.getGeneratorBeltChanged() != null && dto.getGeneratorBeltChanged())
            sms.append("تعویض تسمه دینام\r\n");
        if (dto.getButterflyBeltChanged() != null && dto.getButterflyBeltChanged())
            sms.append("تعویض تسمه پروانه\r\n");
        if (dto.getCoolingBeltChanged() != null && dto.getCoolingBeltChanged())
            sms.append("تعویض تسمه کولر\r\n");
        if (dto.getSpammerChanged() != null && dto.getSpammerChanged())
            sms.append("تعویض هرزگرد\r\n");
        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty())
            sms.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");

        if (addPrice) {
            sms.append("----- مبلغ      ");
            sms.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice(), 0), ","));
            sms.append("  تومان\r\n");
        }

        // The leading and trailing CRLF pairs leave a blank line between this block and any text
        // placed around it.
        sms.append("\r\n");
        return sms.toString();
    }
}
