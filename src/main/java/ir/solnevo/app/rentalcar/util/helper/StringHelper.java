/*
 * Resolves Android string resources through the application context: it looks up text by id, maps
 * an admin state to the id of its label, and builds an error line from the error label and a
 * numeric code.
 */
package ir.solnevo.app.rentalcar.util.helper;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.ErrorCode;
import ir.solnevo.app.rentalcar.data.servicecar.AdminState;

import java.util.Locale;

public class StringHelper {

    @Deprecated
    public static String getString(int id) {
        return ConfigApplication.getAppContext().getResources().getString(id);
    }

    public static int getAdminStateResId(AdminState state) {
        // Any state not listed falls back to the unknown label; a null state throws a
        // NullPointerException before any case is reached.
        switch (state) {
            case WAIT_CONFIRMATION:
                return R.string.wait_to_confirm;
            case REJECTED:
                return R.string.not_confirm;
            case CONFIRMED:
                return R.string.confirmed;
            case PUBLISHED:
                return R.string.published;
            default:
                return R.string.unknown;
        }
    }

    public static String getErrorCodeFormattedMsg(ErrorCode errorCode) {
        // With the default locale, code 42 gives the error label, a colon, a space and 42 written
        // in that locale's digits.
        return String.format(Locale.getDefault(), "%s: %d",
                StringHelper.getString(R.string.error), errorCode.getValue());
    }
}
