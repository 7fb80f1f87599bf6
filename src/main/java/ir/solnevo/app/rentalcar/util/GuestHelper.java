/*
 * Builds two fixed strings: getg returns a short constant, while getp chains four private
 * builders, each appending a literal to the previous one's result, then adds a trailing suffix.
 */
package ir.solnevo.app.rentalcar.util;

public class GuestHelper {

    public static String getg() {
        return "guest";
    }

    private String buildPrefix() {
        return getg() + "_PLACE";
    }

    private String buildRentKey() {
        String p = buildPrefix();
        return p + "HOLDER";
    }

    private String buildMailKey() {
        String p = buildRentKey();
        return p + "_PASS";
    }

    private String buildKeyCore() {
        String e = buildMailKey();
        return e + "WORD";
    }

    public static String getp() {
        GuestHelper obf = new GuestHelper();
        String core = obf.buildKeyCore();
        String suffix = "_0000";
        return core + suffix;
    }
}
