/*
 * Builds a configurable ChoiceDialog of values from a string array and reports each choice to an
 * OnChangedValueListener together with a Type code. Callers create the spinner, set options
 * through the chained setters and then call build, which reads those options, fills the dialog and
 * records in zeroPoint how many extra entries precede the values. The dialog shows formatted names
 * but holds the raw array. selectFloatValue, selectIntegerValue and onItemClicked therefore
 * translate between shown positions and raw values by adding or subtracting zeroPoint.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.content.Context;
import android.util.Log;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateValueSpinner implements OnItemClicked<String> {

    /**
     * Codes passed as the listener's second argument, telling a real value apart from the
     * not-selected, other and invalid choices.
     */
    public interface Type {
        int ITEM_NOT_SELECT = 2;
        int ITEM_OTHER = 3;
        int NOT_VALID_ITEM = 0;
        int VALID_ITEM = 1;
    }

    private final String TAG = "UpdateValueSpinner";
    private Context context;
    private OnChangedValueListener listener;
    private String baseArray[];
    private final ChoiceDialog choiceDialog;
    /**
     * build and onItemClicked both read these flags, so they must be set before build for the
     * shown list and the position mapping to agree.
     */
    private boolean numberBeautify, zeroDefault, includeNotSelect, includeOther;
    private String prefix = "", postfix = "";
    /**
     * Number of extra entries shown ahead of the values; it is 0, 1 or 2 after a single build.
     */
    private int zeroPoint = 0;

    public UpdateValueSpinner(Context context, ChoiceDialog choiceDialog, String baseArray[]) {
        this.context = context;
        this.choiceDialog = choiceDialog;
        this.baseArray = baseArray;
    }

    public UpdateValueSpinner(Context context, ChoiceDialog choiceDialog, int baseArrayRes) {
        // Delegates with a null array, then loads the string array resource in its place.
        this(context, choiceDialog, null);
        this.baseArray = this.context.getResources().getStringArray(baseArrayRes);
    }

    /**
     * Each shown name is the prefix, then the value (beautified if enabled), then the postfix; for
     * example, an empty prefix and the postfix " x" turn "5" into "5 x".
     */
    protected List<String> getListOfNames(String[] strings) {
        List<String> names = new ArrayList<>();
        for (String str : strings) {
            names.add(getPrefix() + getBeautify(str) + getPostFix());
        }
        return names;
    }

    protected String getBeautify(String str) {
        if (!numberBeautify)
            return str;
        else
            return NumberHelper.numberReadBeautify(str, ",");
    }

    protected String getPrefix() {
        return prefix;
    }

    protected String getPostFix() {
        return postfix;
    }

    public UpdateValueSpinner setNumberBeautify(boolean yes) {
        this.numberBeautify = yes;
        return this;
    }

    public UpdateValueSpinner setListener(OnChangedValueListener listener) {
        this.listener = listener;
        return this;
    }

    public UpdateValueSpinner setZeroDefault(boolean yes) {
        this.zeroDefault = yes;
        return this;
    }

    public UpdateValueSpinner setIncludeNotSelect(boolean yes) {
        this.includeNotSelect = yes;
        return this;
    }

    public UpdateValueSpinner setIncludeOther(boolean yes) {
        this.includeOther = yes;
        return this;
    }

    public UpdateValueSpinner setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public UpdateValueSpinner setPostfix(String postfix) {
        this.postfix = postfix;
        return this;
    }

    public UpdateValueSpinner build() {
        List<String> names = getListOfNames(baseArray);
        // Other is inserted at 0 first and not-selected after it, so with both enabled the order
        // is not-selected, other, then the values.
        if (includeOther)
            names.add(0, context.getString(R.string.other_value));

        if (includeNotSelect)
            names.add(0, context.getString(R.string.not_select));

        choiceDialog
                .setList(names)
                .setHolder(Arrays.asList(baseArray))
                .setOnItemClicked(this)
                .setCheckItem(0);

        if (includeNotSelect)
            zeroPoint++;

        if (includeOther)
            zeroPoint++;

        // zeroDefault checks the first real value, for example shown index 2 when both extras are
        // present.
        if (zeroDefault)
            choiceDialog.setCheckItem(zeroPoint);

        return this;
    }

    /**
     * With both extras and the values {"10","20"}, zeroPoint is 2, so an amount of 20 checks shown
     * index 3. Entries that fail to parse, and a null amount, land in the catch and are skipped.
     */
    public void selectFloatValue(Float amount) {
        List<String> strings = (List<String>) choiceDialog.getHolder();
        for (int i = 0; i < strings.size(); i++) {
            try {
                if (amount == Float.parseFloat(strings.get(i))) {
                    // shown list starts with the extra items before the values
                    choiceDialog.setCheckItem(i + zeroPoint);
                    return;
                }
            } catch (Exception e) {
                // not a number, skip
            }
        }
    }

    /**
     * Works like selectFloatValue but compares parsed integers, so an entry such as "2.5" never
     * matches.
     */
    public void selectIntegerValue(Integer amount) {
        List<String> strings = (List<String>) choiceDialog.getHolder();
        for (int i = 0; i < strings.size(); i++) {
            try {
                if (amount == Integer.parseInt(strings.get(i))) {
                    // shown list starts with the extra items before the values
                    choiceDialog.setCheckItem(i + zeroPoint);
                    return;
                }
            } catch (Exception e) {
                // not a number, skip
            }
        }
    }

    @Override
    public void onItemClicked(String item, int position) {

        if (Settings.isLogCatEnable())
            Log.i(TAG, "select value in position:" + item);

        // A negative position is reported as NOT_VALID_ITEM; every branch skips the call when no
        // listener is set.
        if (position < 0) { // invalid position
            if (listener != null)
                listener.onChangedValue(null, UpdateValueSpinner.Type.NOT_VALID_ITEM);
            return;
        }

        if (includeNotSelect && position == 0) { // for not select
            if (listener != null)
                listener.onChangedValue(null, UpdateValueSpinner.Type.ITEM_NOT_SELECT);
            return;
        }

        if (!includeNotSelect && includeOther && position == 0) { // for other
            if (listener != null)
                listener.onChangedValue(null, UpdateValueSpinner.Type.ITEM_OTHER);
            return;
        }

        if (includeNotSelect && includeOther && position == 1) { // for other
            if (listener != null)
                listener.onChangedValue(null, UpdateValueSpinner.Type.ITEM_OTHER);
            return;
        }

        // Removes the offset of the extras: with both extras present, position 3 reads holder
        // index 1.
        String value = ((List<String>) choiceDialog.getHolder()).get(position - zeroPoint);
        if (listener != null)
            listener.onChangedValue(value, UpdateValueSpinner.Type.VALID_ITEM);
    }
}
