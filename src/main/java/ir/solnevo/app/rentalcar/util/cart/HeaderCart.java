/*
 * Builds the header block of a service receipt as CRLF-separated text from a service shop, an
 * optional car and an optional service record. It implements ServiceCart so its output can be
 * joined with the other receipt sections. The shop line comes first, then the car name and
 * tracking id, then the Persian-calendar registration date.
 */
package ir.solnevo.app.rentalcar.util.cart;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.SCarHelper;

import java.util.Date;

import saman.zamani.persiandate.PersianDate;

public class HeaderCart implements ServiceCart {

    private final ServiceShopJDto shop;
    private final ServiceJDto service;
    private final SCarJDto sCar;

    public HeaderCart(ServiceShopJDto shop, ServiceJDto service, SCarJDto sCar) {
        this.shop = shop;
        this.service = service;
        this.sCar = sCar;
    }

    @Override
    public String buildCart() {
        // The text starts with a line break to set the block apart from what came before. With no
        // shop, only that break is returned, and the car and service are ignored even when
        // present.
        StringBuilder h = new StringBuilder("\r\n");
        if (shop == null)
            return h.toString();

        h.append("-------------\r\nاتوسرویس: ").append(shop.getTitle()).append("\r\n");

        // The car and date lines are each optional. A missing car or service simply drops its
        // lines and leaves the shop line in place.
        if (sCar != null) {
            h.append("وسیله: ").append(SCarHelper.extractCarName(sCar)).append("\r\nشماره شناسایی: ")
                    .append(sCar.getTrackId()).append("\r\n");
        }

        if (service != null) {
            h.append("تاریخ ثبت: ");
            // Fall back to the current date when the creation date is missing
            Date d = service.getCreatedAt() != null ? service.getCreatedAt() : new Date();
            // The date is turned into a PersianDate and trimmed by DateHelper, so it always shows
            // in the Persian calendar.
            h.append(DateHelper.persianDateTimeClip(new PersianDate(d))).append("\r\n");
        }

        return h.toString();
    }
}
