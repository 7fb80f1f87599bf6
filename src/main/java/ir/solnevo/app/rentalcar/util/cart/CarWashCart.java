/*
 * Renders one car-wash record as CRLF-terminated text lines for a message: a header, the
 * technician if one is set, one fixed line for each wash option whose flag is true, any non-empty
 * details, and the price when the flag given at construction asks for it. It writes no kilometer
 * or supplier lines, only the chosen options in a fixed order.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class CarWashCart implements ServiceCart {

    private final CarWashServiceJDto dto;
    /**
     * Decides whether buildCart ends with the price line.
     */
    private final boolean addPrice;

    public CarWashCart(CarWashServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {
        StringBuilder sms = new StringBuilder();
        sms.append("\r\n-- سرویس کارواش --\r\n");
        Resources res = ConfigApplication.getAppContext().getResources();
        // The technician line appears only when a technician is set; first and last name are
        // joined by one space using the default locale.
        if (dto.getTechnician() != null) {
            sms.append("تکنسین: ");
            sms.append(String.format(Locale.getDefault(), "%s %s",
                    dto.getTechnician().getFirstName(),
                    dto.getTechnician().getLastName()));
            sms.append("\r\n");
        }
        // Option flags are Boolean wrappers: null and false both skip the line, so a record with
        // no flags set yields just the header, technician, details and price.
        if (dto.getFaceWash() != null && dto.getFaceWash())
            sms.append("روشویی\r\n");
        if (dto.getBoxWash() != null && dto.getBoxWash())
            sms.append("شستشوی صندوق\r\n");
        if (dto.getEngineWash() != null && dto.getEngineWash())
            sms.append("شستشوی موتور\r\n");
        if (dto.getIndoorVacuum() != null && dto.getIndoorVacuum())
            sms.append("جاروی داخل\r\n");
        if (dto.getIndoorDuraclin() != null && dto.getIndoorDuraclin())
            sms.append("دوراکلین داخل\r\n");
        if (dto.getOutdoorDuraclin() != null && dto.getOutdoorDuraclin())
            sms.append("دوراکلین بیرون\r\n");
        if (dto.getZeroWash() != null && dto.getZeroWash())
            sms.append("صفرشویی\r\n");
        if (dto.getPolish() != null && dto.getPolish())
            sms.append("پولیش\r\n");
        if (dto.getNanoCeramic() != null && dto.getNanoCeramic())
            sms.append("نانو سرامیک\r\n");
        if (dto.getIndoorWax() != null && dto.getIndoorWax())
            sms.append("واکس داخل\r\n");
        if (dto.getTiresWax() != null && dto.getTiresWax())
            sms.append("واکس تایر\r\n");
        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty())
            sms.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");

        // The total price goes through PropertyHelper.pars with 0 as its second argument, then
        // NumberHelper with a comma argument, and the currency word follows.
        if (addPrice) {
            sms.append("----- مبلغ      ");
            sms.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice(), 0), ","));
            sms.append("  تومان\r\n");
        }

        sms.append("\r\n");
        return sms.toString();
    }
}
