/*
 * Fills a ChoiceDialog with next-date choices and reports the chosen entry's integer value to an
 * OnChangedValueListener. The choices come from two parallel resource arrays, one of names and one
 * of values. The shown list has a not-selected entry in front, but the holder of NextDate pairs
 * does not. For that reason setNextDaysExistInList and onItemClicked convert between shown
 * positions and holder indexes by an offset of one.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.adapter.OnChangedValueListener;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateNextDateSpinner implements OnItemClicked<String> {

    final Context context;
    private final OnChangedValueListener listener;
    private final ChoiceDialog choiceDialog;

    public UpdateNextDateSpinner(Context context, ChoiceDialog choiceDialog, OnChangedValueListener listener) {
        this.context = context;
        this.choiceDialog = choiceDialog;
        this.listener = listener;
        // Names and values are paired by index, so the value array needs at least as many entries
        // as the name array, or the loop throws ArrayIndexOutOfBoundsException.
        String[] strings = context.getResources().getStringArray(R.array.next_date_inspect_name);
        int[] ints = context.getResources().getIntArray(R.array.next_date_inspect_value);
        List<NextDate> nextDates = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(0, context.getString(R.string.not_select));
        for (int i = 0; i < strings.length; i++) {
            nextDates.add(new NextDate(strings[i], ints[i]));
            names.add(strings[i]);
        }

        this.choiceDialog
                .setTitle(DialogHelper.getCustomTitle(LayoutInflater.from(context), R.string.next_date))
                .setList(names)
                .setHolder(nextDates)
                .setOnItemClicked(this)
                .setCheckItem(0);
    }

    /**
     * Checks the first entry whose value matches, at one past its holder index because of the
     * leading not-selected entry; with no match the check stays as it was.
     */
    public void setNextDaysExistInList(int value) {
        List<NextDate> strings = (List<NextDate>) choiceDialog.getHolder();
        for (int i = 0; i < strings.size(); i++) {
            if (strings.get(i).value == value) {
                choiceDialog.setCheckItem(i + 1);
                break;
            }
        }
    }

    @Override
    public void onItemClicked(String name, int position) {

        if (Settings.isLogCatEnable())
            Log.i("UpdateNextDateSpinner", "select next date in position:" + name);

        // Position 0 is the not-selected entry, which is reported as null.
        if (position <= 0) {
            listener.onChangedValue(null);
            return;
        }

        // Shown position 3 maps to holder index 2, because the holder lacks the not-selected
        // entry.
        NextDate nextDate = ((List<NextDate>)choiceDialog.getHolder()).get(position - 1);
        listener.onChangedValue(nextDate.value);
    }

    private class NextDate {
        final String name;
        final int value;

        public NextDate(String name, int value) {
            this.name = name;
            this.value = value;
        }
    }
}
