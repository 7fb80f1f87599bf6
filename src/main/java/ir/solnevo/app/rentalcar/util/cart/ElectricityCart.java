/*
 * Renders one electrical and battery service record as CRLF-terminated message lines: header,
 * optional technician, current and next kilometers, one line per component, details and an
 * optional price. For each component the flags form a priority chain, so at most one line per
 * component is written even when several flags are true.
 */
package ir.solnevo.app.rentalcar.util.cart;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

public class ElectricityCart implements ServiceCart {

    private final ElectricityServiceJDto dto;
    /**
     * Set once in the constructor; controls whether the price line is written.
     */
    private final boolean addPrice;

    public ElectricityCart(ElectricityServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    @Override
    public String buildCart() {
        StringBuilder sms = new StringBuilder();
        sms.append("\r\n-- سرویس برق و باتری --\r\n");
        if (dto.getTechnician() != null) {
            sms.append("تکنسین: ");
            sms.append(String.format(Locale.getDefault(), "%s %s",
                    dto.getTechnician().getFirstName(),
                    dto.getTechnician().getLastName()));
            sms.append("\r\n");
        }
        // Both kilometer values are formatted by NumberHelper.numberReadBeautify with "," as its
        // second argument.
        sms.append("کیلومتر جاری: ");
        sms.append(NumberHelper.numberReadBeautify(dto.getCurrentKilometer(), ","));
        sms.append("\r\nکیلومتر بعدی: ");
        sms.append(NumberHelper.numberReadBeautify(dto.getNextKilometer(), ","));
        sms.append("\r\n");

        // The inspected flag wins over the changed flag: with batteryChecked true and
        // batteryChanged true only the inspection line is written, while batteryChecked null and
        // batteryChanged true writes the replacement line.
        if (dto.getBatteryChecked() != null && dto.getBatteryChecked())
            sms.append("بازدید باتری\r\n");
        else if (dto.getBatteryChanged() != null && dto.getBatteryChanged())
            sms.append("تعویض باتری\r\n");

        if (dto.getSparkPlugChecked() != null && dto.getSparkPlugChecked())
            sms.append("بازدید شمع\r\n");
        else if (dto.getSparkPlugChanged() != null && dto.getSparkPlugChanged())
            sms.append("تعویض شمع\r\n");

        if (dto.getWireSparkPlugChecked() != null && dto.getWireSparkPlugChecked())
            sms.append("بازدید وایر شمع\r\n");
        else if (dto.getWireSparkPlugChanged() != null && dto.getWireSparkPlugChanged())
            sms.append("تعویض وایر شمع\r\n");

        // Three-way chain for the generator: checked, then changed, then fixed; the first true
        // flag decides the single line, and if all are null or false nothing is written.
        if (dto.getGeneratorChecked() != null && dto.getGeneratorChecked())
            sms.append("بازدید دینام\r\n");
        else if (dto.getGeneratorChanged() != null && dto.getGeneratorChanged())
            sms.append("تعویض دینام\r\n");
        else if (dto.getGeneratorFixed() != null && dto.getGeneratorFixed())
            sms.append("تعمیر دینام\r\n");

        if (dto.getDelcoChecked() != null && dto.getDelcoChecked())
            sms.append("بازدید دلکو\r\n");
        else if (dto.getDelcoChanged() != null && dto.getDelcoChanged())
            sms.append("تعویض دلکو\r\n");

        if (dto.getCoilChecked() != null && dto.getCoilChecked())
            sms.append("بازدید کویل\r\n");
        else if (dto.getCoilChanged() != null && dto.getCoilChanged())
            sms.append("تعویض کویل\r\n");

        if (dto.getAdditionalDetails() != null && !dto.getAdditionalDetails().isEmpty())
            sms.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");

        if (addPrice) {
            sms.append("----- مبلغ      ");
            sms.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice(), 0), ","));
            sms.append("  تومان\r\n");
        }

        // The trailing CRLF leaves a blank line after the block.
        sms.append("\r\n");
        return sms.toString();
    }
}
