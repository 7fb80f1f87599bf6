package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/*
 * Stand-in for PersianDate (saman.zamani.persiandate; the library is served by no registry): the
 * Jalali (Solar Hijri) date of a Date in the default time zone. The conversion counts days from
 * 1 Farvardin 1349 (21 March 1970) with the 33-year leap rule (a year is leap when year mod 33 is
 * 1, 5, 9, 13, 17, 22, 26 or 30), which agrees with the official calendar for the years around
 * now. toString() gives "<weekday> <day> <month name> <year> <HH:mm:ss>" in ASCII digits, e.g.
 * "چهارشنبه 1 فروردین 1403 09:05:00".
 */
public class PersianDate {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /** Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first). */
    private static final String[] DAY_NAMES = {
            "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    private static final int EPOCH_YEAR = 1349;
    /** 1 Farvardin 1349 as days since 1 January 1970. */
    private static final long EPOCH_DAY = 79;
    /** 33 years with 8 leap years. */
    private static final int CYCLE_DAYS = 33 * 365 + 8;

    private final int shYear;
    private final int shMonth;
    private final int shDay;
    private final int dayOfWeek;
    private final int hour;
    private final int minute;
    private final int second;

    public PersianDate(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        hour = local.get(Calendar.HOUR_OF_DAY);
        minute = local.get(Calendar.MINUTE);
        second = local.get(Calendar.SECOND);
        dayOfWeek = local.get(Calendar.DAY_OF_WEEK);

        // The local calendar day, counted in days since 1970-01-01.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        long day = Math.floorDiv(utc.getTimeInMillis(), 86_400_000L);

        long offset = day - EPOCH_DAY;
        int year = EPOCH_YEAR + 33 * (int) Math.floorDiv(offset, CYCLE_DAYS);
        offset = Math.floorMod(offset, CYCLE_DAYS);
        while (offset >= yearLength(year)) {
            offset -= yearLength(year);
            year++;
        }
        int dayOfYear = (int) offset; // 0-based
        shYear = year;
        if (dayOfYear < 6 * 31) {
            shMonth = dayOfYear / 31 + 1;
            shDay = dayOfYear % 31 + 1;
        } else {
            dayOfYear -= 6 * 31;
            shMonth = Math.min(12, dayOfYear / 30 + 7);
            shDay = dayOfYear - (shMonth - 7) * 30 + 1;
        }
    }

    public static boolean isLeap(int year) {
        switch (Math.floorMod(year, 33)) {
            case 1: case 5: case 9: case 13: case 17: case 22: case 26: case 30:
                return true;
            default:
                return false;
        }
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    public int getShYear() {
        return shYear;
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    /** The Persian name of the month, e.g. "مهر". */
    public String monthName() {
        return MONTH_NAMES[shMonth - 1];
    }

    /** The Persian name of the weekday, e.g. "شنبه". */
    public String dayName() {
        return DAY_NAMES[dayOfWeek - 1];
    }

    @Override
    public String toString() {
        return dayName() + " " + shDay + " " + monthName() + " " + shYear + " "
                + twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
    }

    private static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }
}
