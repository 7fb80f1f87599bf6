/*
 * Builds a plain-text receipt block for one front-end and suspension service record, for a cart
 * that joins several services. It reads each field of the supplied DTO and adds one
 * CRLF-terminated line for each part that was repaired or replaced. The lines come out in the
 * fixed order of the checks. Some fields are yes/no flags, some are counts that choose between a
 * "replaced" and a "repaired" label, and some are bit masks that name wheel positions. An optional
 * price line and a trailing blank line close the block, so blocks placed one after another stay
 * visually separated.
 */
package ir.solnevo.app.rentalcar.util.cart;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.util.Locale;

/**
 * Immutable view over one front-end service DTO; each call to buildCart re-reads the DTO, so later
 * changes to the DTO show up in the next call.
 */
public class FrontFixCart implements ServiceCart {
    private final FrontFixServiceJDto dto ;
    /**
     * When true, a price line with the total price in toman is added before the closing blank
     * line.
     */
    private final boolean  addPrice ;

    public FrontFixCart(FrontFixServiceJDto dto, boolean addPrice) {
        this.dto = dto;
        this.addPrice = addPrice;
    }

    /**
     * Produces the whole block as one string; an item whose field is null or false adds nothing.
     */
    @Override
    public String buildCart() {
        StringBuilder builder = new StringBuilder();

        // The header starts with CRLF, so the title sits on its own line even when this text is
        // appended straight after another cart's output.
        builder.append("\r\n-- سرویس جلوبندی --\r\n");
        ConfigApplication.getAppContext().getResources();

        // The first and last name are joined with one space; String.format writes a null name as
        // the text "null".
        if( dto.getTechnician() != null ) {
            builder.append("تکنسین: ")
                    .append(String.format(Locale.getDefault(), "%s %s",
                            dto.getTechnician().getFirstName(), dto.getTechnician().getLastName()))
                    .append("\r\n");
        }

        // Each flag is a boxed Boolean, so the null test must come first; unboxing a null value
        // would throw NullPointerException.
        if( dto.getRightTabaghChanged() != null && dto.getRightTabaghChanged()){
            builder.append("تعویض طبق راست\r\n");
        }
        if( dto.getLeftTabaghChanged() != null && dto.getLeftTabaghChanged()){
            builder.append("تعویض طبق چپ\r\n");
        }
        if( dto.getBoshTabaghChanged() != null && dto.getBoshTabaghChanged()){
            builder.append("تعویض بوش طبق راست\r\n");
        }
        if( dto.getLeftBoshTabaghChanged() != null && dto.getLeftBoshTabaghChanged()){
            builder.append("تعویض بوش طبق چپ\r\n");
        }

        if( dto.getSibakTabaghChanged() != null && dto.getSibakTabaghChanged()){
            builder.append("تعویض سیبک طبق راست\r\n");
        }
        if( dto.getLeftSibakTabaghChanged() != null && dto.getLeftSibakTabaghChanged()){
            builder.append("تعویض سیبک طبق چپ\r\n");
        }

        if( dto.getRightLasticTabaghChanged() != null && dto.getRightLasticTabaghChanged()){
            builder.append("تعویض لاستیک طبق راست\r\n");
        }
        if( dto.getLeftLasticTabaghChanged() != null && dto.getLeftLasticTabaghChanged()){
            builder.append("تعویض لاستیک طبق چپ\r\n");
        }

        if( dto.getSibakChopoghiChanged() != null && dto.getSibakChopoghiChanged()){
            builder.append("تعویض سیبک چپقی راست\r\n");
        }
        if( dto.getLeftSibakChopoghiChanged() != null && dto.getLeftSibakChopoghiChanged()){
            builder.append("تعویض سیبک چپقی چپ\r\n");
        }
        // Only positive values print a steering-box line: 2 gives the "replaced" label, and any
        // other positive value (1, 3, …) gives the "repaired" label.
        if(dto.getJabeFarman()!=null && dto.getJabeFarman()> 0){
            if(dto.getJabeFarman()==2){
                builder.append("جعبه فرمان تعویض شده\r\n");
            }else
                builder.append("جعبه فرمان تعمیر شده\r\n");

        }
        if( dto.getGhergheryFarmanChanged() != null && dto.getGhergheryFarmanChanged()){
            builder.append("تعویض قرقری فرمان راست\r\n");
        }
        if( dto.getLeftGhergheryFarmanChanged() != null && dto.getLeftGhergheryFarmanChanged()){
            builder.append("تعویض قرقری فرمان چپ\r\n");
        }
        if( dto.getKaseNamadShirFarmanChanged() != null && dto.getKaseNamadShirFarmanChanged()){
            builder.append("تعویض کاسه نمد شیرفرمان\r\n");
        }
        if( dto.getGardgirJabeFarmanChanged() != null && dto.getGardgirJabeFarmanChanged()){
            builder.append("تعویض گردگیر جعبه فرمان\r\n");
        }

        if( dto.getLasticChakDarChanged() != null && dto.getLasticChakDarChanged()){
            builder.append("تعویض لاستیک چاک دار راست\r\n");
        }
        if( dto.getLeftLasticChakDarChanged() != null && dto.getLeftLasticChakDarChanged()){
            builder.append("تعویض لاستیک چاک دار چپ\r\n");
        }
        if( dto.getMilMojgirChanged() != null && dto.getMilMojgirChanged()){
            builder.append("تعویض میل موجگیر راست\r\n");
        }
        if(dto.getLeftMilMojgirChanged()!=null && dto.getLeftMilMojgirChanged()){
            builder.append("تعویض میل موجگیر چپ\r\n");
        }
        if(dto.getRightLasticTaadolChanged()!=null && dto.getRightLasticTaadolChanged() ){
            builder.append("تعویض لاستیک تعادل راست\r\n");
        }
        if(dto.getLeftLasticTaadolChanged()!=null && dto.getLeftLasticTaadolChanged() ){
            builder.append("تعویض لاستیک تعادل چپ\r\n");
        }
        if(dto.getFrontBrakeChanged()!=null && dto.getFrontBrakeChanged()){
            builder.append("تعویض لنت ترمز جلو\r\n");
        }
        if(dto.getRearBrakeChanged()!=null && dto.getRearBrakeChanged()){
            builder.append("تعویض لنت ترمز عقب\r\n");
        }
        if(dto.getRightHeadPolosChanged()!=null && dto.getRightHeadPolosChanged()){
            builder.append("تعویض سر پلس راست\r\n");
        }
        if(dto.getLeftHeadPolosChanged()!=null && dto.getLeftHeadPolosChanged()){
            builder.append("تعویض سر پلس چپ\r\n");
        }

        if(dto.getLargePolosChanged()!=null && dto.getLargePolosChanged()){
            builder.append("تعویض پلس بلند\r\n");
        }
        if(dto.getSmallPolosChanged()!=null && dto.getSmallPolosChanged()){
            builder.append("تعویض پلس کوتاه\r\n");
        }

        if(dto.getRightGardgirPolosChanged()!=null && dto.getRightGardgirPolosChanged()){
            builder.append("تعویض گردگیر پلس راست\r\n");
        }
        if(dto.getLeftGardgirPolosChanged()!=null && dto.getLeftGardgirPolosChanged()){
            builder.append("تعویض گردگیر پلس چپ\r\n");
        }
        if(dto.getRightDasteMotorChanged()!=null && dto.getRightDasteMotorChanged() ){
            builder.append("تعویض دسته موتور راست\r\n");
        }
        if(dto.getLeftDasteMotorChanged()!=null && dto.getLeftDasteMotorChanged()){
            builder.append("تعویض دسته موتور چپ\r\n");
        }
        if(dto.getDownDasteMotorChanged()!=null && dto.getDownDasteMotorChanged() ){
            builder.append("تعویض دسته موتور پایین\r\n");
        }

        if(dto.getRightMashaliChanged()!=null && dto.getRightMashaliChanged() ){
            builder.append("تعویض مشعلی راست\r\n");
        }
        if(dto.getLeftMashaliChanged()!=null && dto.getLeftMashaliChanged()){
            builder.append("تعویض مشعلی چپ\r\n");
        }
        if(dto.getRightGardgirMashaliChanged()!=null && dto.getRightGardgirMashaliChanged()){
            builder.append("تعویض گردگیر مشعلی راست\r\n");
        }
        if(dto.getLeftGardgirMashaliChanged()!=null && dto.getLeftGardgirMashaliChanged() ){
            builder.append("تعویض گردگیر مشعلی چپ\r\n");
        }
        if(dto.getRightToopiChanged()!=null && dto.getRightToopiChanged()){
            builder.append("تعویض توپی راست\r\n");
        }
        if(dto.getLeftToopiChanged()!=null && dto.getLeftToopiChanged() ){
            builder.append("تعویض توپی چپ\r\n");
        }

        if(dto.getRightBoshJenaghiChanged()!=null && dto.getRightBoshJenaghiChanged()){
            builder.append("تعویض بوش جناقی راست\r\n");
        }
        if(dto.getLeftBoshJenaghiChanged()!=null && dto.getLeftBoshJenaghiChanged()){
            builder.append("تعویض بوش جناقی چپ\r\n");
        }

        /* fanar */
        if( dto.getKomakFanarChangedPosition()!=null && dto.getKomakFanarChangedPosition() > 0){
            // The value is a position bit mask: 1 is front driver side, 2 front passenger side, 4
            // rear driver side, 8 rear passenger side; for example p = 5 prints the front-driver
            // and rear-driver shock absorber lines.
            int p = dto.getKomakFanarChangedPosition() ;
            // Each bit is tested on its own, so one value can print from zero to four lines; a
            // value such as 16 passes the positive check but matches no bit and prints nothing.
            if((p & 0x01) == 1){
                builder.append("تعویض کمک فنر جلو راننده\r\n");
            }
            if((p & 0x02) == 2){
                builder.append("تعویض کمک فنر جلو شاگرد\r\n");
            }
            if((p & 0x04) == 4){
                builder.append("تعویض کمک فنر عقب راننده\r\n");
            }
            if((p & 0x08) == 8){
                builder.append("تعویض کمک فنر عقب شاگرد\r\n");
            }
        }

        /* balbrig */
        if( dto.getBolboringChangedPosition()!=null && dto.getBolboringChangedPosition() > 0){
            // Wheel bearings use the same four-bit position mask as the shock absorbers; for
            // example p = 6 prints the front-passenger and rear-driver lines.
            int p = dto.getBolboringChangedPosition() ;
            if((p & 0x01) == 1){
                builder.append("تعویض بلبرینگ جلو راننده\r\n");
            }
            if((p & 0x02) == 2){
                builder.append("تعویض بلبرینگ جلو شاگرد\r\n");
            }
            if((p & 0x04) == 4){
                builder.append("تعویض بلبرینگ عقب راننده\r\n");
            }
            if((p & 0x08) == 8){
                builder.append("تعویض بلبرینگ عقب شاگرد\r\n");
            }
        }

        /* disk */
        if( dto.getDiskChangedPosition()!=null && dto.getDiskChangedPosition() > 0){
            // Brake discs use the same four-bit position mask; for example p = 15 prints all four
            // disc lines.
            int p = dto.getDiskChangedPosition() ;
            if((p & 0x01) == 1){
                builder.append("تعویض دیسک جلو راننده\r\n");
            }
            if((p & 0x02) == 2){
                builder.append("تعویض دیسک جلو شاگرد\r\n");
            }
            if((p & 0x04) == 4){
                builder.append("تعویض دیسک عقب راننده\r\n");
            }
            if((p & 0x08) == 8){
                builder.append("تعویض دیسک عقب شاگرد\r\n");
            }
        }
        /* axel */
        if(dto.getAxel()!=null && dto.getAxel()> 0){
            // Same rule as the steering box: 2 means the axle was replaced, and any other positive
            // value means it was repaired.
            if(dto.getAxel()==2){
                builder.append("اکسل تعویض شده\r\n");
            }else
                builder.append("اکسل تعمیر شده\r\n");
        }

        // Free-text notes are copied as they are; an empty string is skipped like null, so no
        // empty label line appears.
        if(dto.getAdditionalDetails()!=null && !dto.getAdditionalDetails().isEmpty()){
            builder.append("جزییات: ").append(dto.getAdditionalDetails()).append("\r\n");
        }

        // The price section is optional, so one record can be shown with or without its cost.
        if(addPrice){
            builder.append("-----");
            builder.append(" مبلغ      ");
            // The total price goes through PropertyHelper.pars with 0 as its second argument, and
            // the result is grouped with commas by NumberHelper.numberReadBeautify.
            builder.append(NumberHelper.numberReadBeautify(PropertyHelper.pars(dto.getTotalPrice( ),0),","));
            builder.append("  تومان");
            builder.append("\r\n");
        }
        // The trailing CRLF leaves a blank line after the block, so the next cart's header does
        // not run into this one.
        builder.append("\r\n");
        return builder.toString();
    }
}
