/*
 * Fills a ChoiceDialog with oil level strings from a resource array, headed by a not-selected
 * entry, and passes the chosen string to an OnChangedValueListener. The same list serves as both
 * the shown names and the holder, so dialog positions index the holder directly, with no offset.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.content.Context;
import android.util.Log;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.adapter.OnChangedValueListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateOilValueSpinner implements OnItemClicked<String> {

    final Context context;
    private final OnChangedValueListener listener;
    private final ChoiceDialog choiceDialog;

    public UpdateOilValueSpinner(ChoiceDialog choiceDialog,
                                 OnChangedValueListener listener, boolean hasDefault) {
        context = ConfigApplication.getAppContext();

        this.choiceDialog = choiceDialog;
        this.listener = listener;

        String[] list = context.getResources().getStringArray(R.array.oil_level_value);

        List<String> names = new ArrayList<>(Arrays.asList(list));
        names.add(0, context.getString(R.string.not_select));

        this.choiceDialog
                .setList(names)
                .setHolder(names)
                .setOnItemClicked(this)
                .setCheckItem(0);

        // With hasDefault set, index 1, the first oil level, is checked instead of the
        // not-selected entry.
        if (hasDefault)
            this.choiceDialog.setCheckItem(1);
    }

    /**
     * Checks the first entry that parses to a float equal to amount. The not-selected entry and
     * other non-numeric strings throw while parsing and are skipped, and with no match the check
     * is left unchanged.
     */
    public void selectFloatValue(Float amount) {
        List<String> strings = (List<String>) choiceDialog.getHolder();
        for (int i = 0; i < strings.size(); i++) {
            try {
                if (amount == Float.parseFloat(strings.get(i))) {
                    choiceDialog.setCheckItem(i);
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
            Log.i("UpdateOilValueSpinner", "select value in position:" + item);

        if (position <= 0) { // for not select
            listener.onChangedValue(null);
            return;
        }

        // The chosen level is passed on as its string, not as a number.
        String value = ((List<String>) choiceDialog.getHolder()).get(position);
        listener.onChangedValue(value);
    }
}
