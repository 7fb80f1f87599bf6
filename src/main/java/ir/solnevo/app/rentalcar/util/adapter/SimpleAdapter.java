package ir.solnevo.app.rentalcar.util.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ir.solnevo.app.rentalcar.R;

import java.util.List;

/**
 * ArrayAdapter that puts the app font on both row and drop-down views. The holder value is only
 * stored here; getHolder returns it as the type the caller assigns or casts it to.
 */
public class SimpleAdapter<T> extends ArrayAdapter<T> {

    private Object holder ;
    List<T> objects;
    Typeface font;

    public SimpleAdapter(Context context, int resource, List<T> list) {
        super(context,resource,list);
        this.objects=list;
        // The font is loaded once, when the adapter is built.
        font = ResourcesCompat.getFont(getContext(), R.font.iransans);
    }

    @SuppressWarnings("unchecked")
    public <HOLDER> HOLDER getHolder() {
        return (HOLDER) holder;
    }

    public void setHolder(Object holder) {
        this.holder = holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The font is set only when the row view itself is a TextView. Layouts that wrap a
        // TextView keep their own font.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
        }
        return view;
    }

    /**
     * Returns the list given to the constructor.
     */
    public List<T> getListOfItems(){
        return objects;
    }


}
