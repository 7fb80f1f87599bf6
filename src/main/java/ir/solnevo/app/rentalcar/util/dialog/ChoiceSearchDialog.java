/*
 * ChoiceDialog variant showing items in a searchable dialog from the searchdialog library. setList
 * mirrors each string into an ItemSearchModel whose id is its index in the full list, so a tap on
 * a filtered result reaches onClick with its original position. The search dialog is created
 * lazily on show, styled by decorate and dropped by destroy, which the base setList and
 * setCheckItem call.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSearchDialog extends ChoiceDialog {
    @Nullable
    protected SimpleSearchDialogCompat<ItemSearchModel> searchDialog;
    /**
     * Kept index-aligned with the base list by setList.
     */
    protected ArrayList<ItemSearchModel> itemSearchModelList = new ArrayList<>();
    private String searchHint = null;
    private boolean digitLocaleSupport = false;

    public ChoiceSearchDialog(@NonNull Context context, @Nullable View root, @Nullable TextView textView) {
        super(context, root, textView);
    }

    public ChoiceSearchDialog(@NonNull Context context, @Nullable TextView textView) {
        super(context, textView);
    }

    public ChoiceSearchDialog setSearchHint(String searchHint) {
        this.searchHint = searchHint;
        // Applied to a live dialog at once; otherwise used at the next create.
        if (searchDialog != null) searchDialog.setSearchHint(searchHint);

        return this;
    }

    public ChoiceSearchDialog setDigitLocaleSupport(boolean digitLocaleSupport) {
        this.digitLocaleSupport = digitLocaleSupport;
        return this;
    }


    @Override
    public ChoiceDialog setList(List<String> list) {
        // Built before super.setList so ids match the indices the base onClick passes to list.get.
        itemSearchModelList.clear();
        for (int i = 0; i < list.size(); i++) {
            itemSearchModelList.add(new ItemSearchModel(list.get(i), i));
        }
        return super.setList(list);
    }


    @Override
    public void show() {
        if (itemSearchModelList.size() == 0) return;
        if (searchDialog != null) {
            searchDialog.show();
            return;
        }

        create();
        searchDialog.show();
        // Styling runs only after building a new dialog; reshowing an existing one skips it.
        decorate();
    }


    @Override
    protected void create() {
        searchDialog = new SimpleSearchDialogCompat<>(context, "", searchHint,
                null, itemSearchModelList, (dialog, item, position) -> onClick(dialog, item.getId()));
        searchDialog.setCancelable(true);
        searchDialog.setCancelOnTouchOutside(true);
        // Read only here, so changing it affects the dialog only after the next destroy and
        // create.
        if (digitLocaleSupport)
            searchDialog.setFilter(new SimpleSearchFilterLocaleSupport<>(
                    searchDialog.getItems(), searchDialog.getFilterResultListener(), true, 0.33F));
    }

    protected void decorate() {
        try {
            // 8 dp converted to pixels for the current density, e.g. 16 px at density 2.
            int pad = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())).intValue();
            EditText et = searchDialog.getSearchBox();
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            et.setPadding(et.getPaddingEnd() + pad, et.getPaddingTop() + pad, et.getPaddingStart() + pad, et.getPaddingBottom() + pad);
            searchDialog.getTitleTextView().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void destroy() {
        if (searchDialog == null) return;
        if (searchDialog.isShowing()) searchDialog.dismiss();
        // The next show builds a new dialog from the current itemSearchModelList.
        searchDialog = null;
    }

    /**
     * manuel dismiss dialog
     */
    @Override
    public void dismiss() {
        if (searchDialog != null && searchDialog.isShowing()) searchDialog.dismiss();
    }

    public static class ItemSearchModel implements Searchable {
        private String title;
        private int id;

        public ItemSearchModel(String title, int pos) {

            this.title = title;
            this.id = pos;
        }

        @Override
        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }
    }

}
