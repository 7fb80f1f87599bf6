/*
 * Builds the closing text of a message: an invitation naming the app from string resources,
 * followed either by a store link line or by a plain store mention, then a dashed separator.
 */
package ir.solnevo.app.rentalcar.util.cart;

import android.content.res.Resources;

import ir.solnevo.app.rentalcar.R;

public class FooterCart implements ServiceCart {

    private final Resources resources;

    public FooterCart(Resources resources) {
        this.resources = resources;
    }

    /**
     * The interface method always includes the link.
     */
    @Override
    public String buildCart() {
        return buildCart(true);
    }

    public String buildCart(boolean withLink) {
        StringBuilder sms = new StringBuilder();
        sms.append("\r\nبرای اطلاعات بیشتر اپلیکیشن «");
        sms.append(resources.getString(R.string.app_name));
        sms.append("»");

        // Without the link only the wording changes; the separator is written either way.
        if (withLink) {
            sms.append(" را از لینک زیر نصب کنید");
            sms.append("\r\nhttps://cafebazaar.ir/app/ir.solnevo.app.rentalcar");
        }
        else {
            sms.append(" را از بازار نصب کنید");
        }

        sms.append("\r\n-------------\r\n");
        return sms.toString();
    }
}
