/*
 * Formats PersianDate values as strings, either by clipping the time out of the toString text or
 * by printing the Persian year and month.
 */
package ir.solnevo.app.rentalcar.util.helper;

import java.util.Date;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class DateHelper {

    public static String persianDateTimeClip(PersianDate persianDate) {
        // Keeps the trimmed text before the first h:m:s match, so "abc 12:05:30 def" gives "abc".
        return persianDate.toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();
    }

    public static String persianDateTimeClip(Date date) {
        String persianDate = persianDateTimeClip(new PersianDate(date));
        return String.format(Locale.getDefault(),
                "%s", persianDate);
    }

    public static String persianDateTimeAndYearClip(PersianDate persianDate) {
        String tmp = persianDate.toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim();
        try {
            // Also drops everything from the first four-digit run onward, so "abc 1234 xyz" gives
            // "abc".
            tmp = tmp.split("\\s*(\\d){4}\\s*")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * Prints year/month without zero padding, so year 1402 and month 3 give "1402/3".
     */
    public static String persianDateYYMM(PersianDate persianDate) {
        return String.format(Locale.getDefault(),
                "%d/%d", persianDate.getShYear(), persianDate.getShMonth());
    }

    public static String persianDateYYMM(Date date) {
        PersianDate persianDate = new PersianDate(date);
        return String.format(Locale.getDefault(),
                "%d/%d", persianDate.getShYear(), persianDate.getShMonth());
    }
}
