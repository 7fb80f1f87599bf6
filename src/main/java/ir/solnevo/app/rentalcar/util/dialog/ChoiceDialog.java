/*
 * Single-choice picker tied to an optional clickable root and a TextView showing the chosen item.
 * Items are copied into an internal list; the AlertDialog is built lazily on first show and
 * discarded by destroy whenever the list or selection changes, so the next show rebuilds it. Every
 * selection, tapped or set through setCheckItem, passes through onClick, which records the
 * position, updates the TextView and tells onItemClicked the item text, or null for a negative
 * position. Subclasses replace create, destroy, show and dismiss to use other dialog types.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.solnevo.app.rentalcar.manage.OnItemClicked;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog implements DialogInterface.OnClickListener {
    protected final Context context;
    private final TextView textView;
    private final View root;
    protected OnItemClicked<String> onItemClicked;
    protected AlertDialog dialog;
    private View title;
    private int checkItem = -1;
    private List<String> list = new ArrayList<>();
    /**
     * Null until the first onClick; getOlderPosition reports that as -2.
     */
    private Integer olderPosition = null;
    /**
     * Raised by setCheckItem calls flagged true and lowered by clearInitFlag, never below zero.
     */
    private int initFlagCounter = 0;
    private Object holder;

    public ChoiceDialog(@NonNull Context context, @Nullable View root, @Nullable TextView textView) {
        this.context = context;
        this.root = root;
        this.textView = textView;
        if (root != null) root.setOnClickListener(v -> show());
        if (textView != null) textView.setText("");
    }

    public ChoiceDialog(@NonNull Context context, @Nullable TextView textView) {
        // The TextView doubles as the root, so tapping it opens the dialog.
        this(context, textView, textView);
    }


    public ChoiceDialog setOnItemClicked(OnItemClicked<String> onItemClicked) {
        this.onItemClicked = onItemClicked;
        return this;
    }


    public ChoiceDialog setTitle(View title) {
        this.title = title;
        return this;
    }


    public ChoiceDialog setList(List<String> list) {
        destroy();
        this.list.clear();
        this.list.addAll(list);
        // Selection resets to the first item, or -1 when empty; unlike setCheckItem this does not
        // call onClick, so the TextView and listener are not updated.
        checkItem = list.isEmpty() ? -1 : 0;
        return this;
    }

    @NonNull
    public List<String> getList() {
        return list;
    }

    public ChoiceDialog setCheckItem(int checkItem) {
        destroy();
        if (list.isEmpty()) this.checkItem = -1;
        else if (checkItem >= list.size()) this.checkItem = list.size() - 1;
        else this.checkItem = checkItem;
        // The no-argument Handler needs a Looper on the calling thread; onClick runs later with
        // the dialog that destroy just nulled, so it only updates the text and listener.
        new Handler().post(() -> onClick(dialog, this.checkItem));
        return this;
    }

    public ChoiceDialog setCheckItem(int checkItem, boolean initFlag) {
        if (initFlag) initFlagCounter++;
        return setCheckItem(checkItem);
    }

    public ChoiceDialog dropItems() {
        setList(new ArrayList<>());
        // setList leaves -1, then setCheckItem(-1) posts onClick(-1), clearing the TextView and
        // giving the listener null.
        return setCheckItem(-1);
    }


    public ChoiceDialog setEnabled(boolean enabled) {
        if (root != null) root.setEnabled(enabled);
        return this;
    }


    protected void create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        if (title != null) builder.setCustomTitle(title);
        builder.setSingleChoiceItems(list.toArray(new String[0]), checkItem, this);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
    }


    protected void destroy() {
        if (dialog == null) return;
        if (dialog.isShowing()) dialog.dismiss();
        if (title != null) {
            // A View can have only one parent, so the title is detached for the next create to add
            // it to a new dialog.
            ViewGroup parent = (ViewGroup) title.getParent();
            if (parent != null) parent.removeView(title);
        }
        dialog = null;
    }


    public void show() {
        // An empty list never opens a dialog.
        if (list.size() == 0) return;
        if (dialog != null) {
            dialog.show();
            return;
        }
        create();
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        checkItem = position;
        if (dialogInterface != null) dialogInterface.dismiss();

        if (textView != null) {
            if (position >= 0) textView.setText(list.get(position));
            else textView.setText("");
        }

        if (onItemClicked != null)
            onItemClicked.onItemClicked(position < 0 ? null : list.get(position), position);
        olderPosition = position;
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public Object getHolder() {
        return holder;
    }

    public ChoiceDialog setHolder(Object holder) {
        this.holder = holder;
        return this;
    }

    public int getOlderPosition() {
        if (olderPosition == null) return -2;
        else return olderPosition;
    }

    public boolean isInitFlag() {
        return initFlagCounter > 0;
    }

    public ChoiceDialog clearInitFlag() {
        if (initFlagCounter > 0) initFlagCounter--;
        return this;
    }
}
