/*
 * Keeps an EditText showing its number with a comma every three digits while the user types, and
 * exposes the last parsed value in number and numberLong. Each afterTextChanged call detaches the
 * watcher, rewrites the text, puts the cursor at the end and re-attaches it.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import ir.solnevo.app.rentalcar.preferences.Settings;

public class NumberTextWatcher implements TextWatcher {

    protected final EditText v;

    /**
     * number is numberLong cast to int, so it wraps above int range: 3000000000 becomes
     * -1294967296.
     */
    public int number = 0;
    public long numberLong = 0;

    public NumberTextWatcher(EditText v) {
        this.v = v;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Detaching first stops clear() and append() below from calling this method again
        // recursively.
        v.removeTextChangedListener(NumberTextWatcher.this);
        String valueWithoutComma = s.toString();
        try {
            if(valueWithoutComma.isEmpty()){
                number = 0;
                numberLong = 0;
            }else{
                numberLong = Long.parseLong(valueWithoutComma.replace(",", ""));
                number = (int) numberLong;
            }
        } catch (NumberFormatException nfe) {
            if(Settings.isLogCatEnable()){
                Log.i("NumberTextWatcher", nfe.getMessage());
            }
        }
        s.clear();
        if(!valueWithoutComma.isEmpty()) {
            s.append(NumberHelper.numberReadBeautify(numberLong, ","));
            // The cursor is always moved to the end, even when the user edited in the middle.
            v.setSelection(s.length());
        }
        v.addTextChangedListener(NumberTextWatcher.this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
