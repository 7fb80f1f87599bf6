/*
 * Formats integers with a separator every three digits, converts the digit characters in a string
 * to ASCII or to default-locale digits, and parses strings with a fallback. The String and
 * resource-id overloads of numberReadBeautify delegate to the Integer one; the Long one runs the
 * same loop.
 */
package ir.solnevo.app.rentalcar.util.helper;

import java.util.Locale;

public class NumberHelper {

    public static String numberReadBeautify(Integer number, String numberReadBeautify){
        // Digits come from the default locale. i starts at -(length % 3), so i%3 reaches zero
        // where exactly a multiple of three digits remains. Trace for "1234567": i starts at -1,
        // giving separators before index 1 and index 4, so the result is "1,234,567". For "-123",
        // i hits 0 at index 1, but the preceding '-' blocks the separator.
        char[] strNumber = String.format(Locale.getDefault(), "%d", number).toCharArray();
        String tmp = "";
        for(int i = -(strNumber.length%3), index=0; index < strNumber.length; i++, index++){
            if(index>0 && i%3==0 && index!=strNumber.length && strNumber[index-1]!='-') tmp += numberReadBeautify;
            tmp += String.valueOf(strNumber[index]);
        }
        return tmp;
    }

    public static String numberReadBeautify(Long number, String numberReadBeautify){
        char[] strNumber = String.format(Locale.getDefault(), "%d", number).toCharArray();
        String tmp = "";
        for(int i = -(strNumber.length%3), index=0; index < strNumber.length; i++, index++){
            if(index>0 && i%3==0 && index!=strNumber.length && strNumber[index-1]!='-') tmp += numberReadBeautify;
            tmp += String.valueOf(strNumber[index]);
        }
        return tmp;
    }

    public static String numberReadBeautify(String number, String numberReadBeautify) {
        try{
            // Text that Integer.parseInt rejects, such as non-digits, existing separators, null,
            // or "3000000000" beyond int range, is returned unchanged.
            int num = Integer.parseInt(number);
            return numberReadBeautify(num, numberReadBeautify);
        }catch(Exception e){
            // may throws number-format exception
        }

        return number;
    }

    public static String numberReadBeautify(Integer number, int numberReadBeautifyResId){
        // The separator text is read from a string resource through StringHelper.
        String strNumberReadBeautify = StringHelper.getString(numberReadBeautifyResId);
        return numberReadBeautify(number, strNumberReadBeautify);
    }

    public static String numbersConvertToUsLocale(String persianOrArabicNumber) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < persianOrArabicNumber.length(); i++) {
            // Each character is parsed on its own. Integer.parseInt accepts any Unicode decimal
            // digit, so Persian or Arabic-Indic digits become ASCII, and every other character is
            // copied as is. Null input throws.
            String letter=persianOrArabicNumber.substring(i, i+1);
            try {
                String w2e = String.valueOf(Integer.parseInt(letter));
                out.append(w2e);
            } catch (Exception e) {
                out.append(letter);
            }
        }

        return out.toString();
    }

    public static String numbersConvertToLocaleDefault(String persianOrArabicNumber) {
        Locale locale = Locale.getDefault();

        StringBuffer out = new StringBuffer();
        for (int i = 0; i < persianOrArabicNumber.length(); i++) {
            String letter=persianOrArabicNumber.substring(i, i+1);
            try {
                int l2e = Integer.parseInt(letter);
                // Re-formatting with %d in the default locale turns, for example, ASCII '5' into
                // that locale's own digit when it uses non-ASCII digits.
                String w2e = String.format(locale, "%d", l2e);
                out.append(w2e);
            } catch (Exception e) {
                out.append(letter);
            }
        }

        return out.toString();
    }

    /**
     * Falls back to defaultVal for null, empty, non-numeric or out-of-range text. Nothing is
     * trimmed, so " 5" also falls back.
     */
    public static int pars(String number, int defaultVal) {
        try{
            return Integer.parseInt(number);
        }catch(Exception e){
            // ignore
        }

        return defaultVal;
    }

    public static long pars(String number, long defaultVal) {
        try{
            return Long.parseLong(number);
        }catch(Exception e){
            // ignore
        }

        return defaultVal;
    }

}
