/*
 * TextWatcher adapter that reports only the text length after each edit to a subclass's
 * onLengthChanged, together with the view given at construction.
 */
package ir.solnevo.app.rentalcar.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public abstract class LengthChangedTextWatcher implements TextWatcher {

    private final View v;

    public LengthChangedTextWatcher(View v) {
        this.v = v;
    }

    public abstract void onLengthChanged(View v, int length);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after the change has been applied, so the length is the new one, e.g. typing a
        // fourth character reports 4.
        onLengthChanged(v, s.length());
    }
}
