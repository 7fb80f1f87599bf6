/*
 * Unboxes nullable wrapper values. A null becomes the given default, or false for the one-argument
 * Boolean overload, so optional DTO fields can be read without null checks.
 */
package ir.solnevo.app.rentalcar.util.helper;

public class PropertyHelper {

    public static boolean pars(Boolean val) {
        if (val == null) {
            return false;
        }

        return val;
    }

    public static boolean pars(Boolean val, boolean defaultVal) {
        if (val == null) {
            return defaultVal;
        }

        return val;
    }

    public static int pars(Integer val, int defaultVal) {
        if (val == null) {
            return defaultVal;
        }

        return val;
    }

    public static long pars(Long val, long defaultVal) {
        if (val == null) {
            return defaultVal;
        }

        return val;
    }

    public static String pars(String val, String defaultVal) {
        if (val == null) {
            return defaultVal;
        }

        return val;
    }
}
