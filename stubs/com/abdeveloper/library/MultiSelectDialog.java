package com.abdeveloper.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Locale;

/*
 * Stand-in for Android-Multi-Select-Dialog's MultiSelectDialog (com.abdeveloper.library; the
 * library is served by no registry): a DialogFragment listing the models' names with check boxes,
 * the pre-selected ids checked. The positive button reports the checked ids and names (in list
 * order) and the names joined by ", " (refused with a toast while fewer than the minimum are
 * checked) and keeps them as the pre-selection of the next show; the negative button reports
 * onCancel. Back or a touch outside just closes it.
 */
public class MultiSelectDialog extends DialogFragment {

    public interface SubmitCallbackListener {
        void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString);

        void onCancel();
    }

    private String title;
    private float titleSizeSp = 0f;
    private String positiveText = "OK";
    private String negativeText = "Cancel";
    private int minSelectionLimit = 0;
    private ArrayList<Integer> preSelectedIds = new ArrayList<>();
    private ArrayList<MultiSelectModel> models = new ArrayList<>();
    private SubmitCallbackListener submitCallbackListener;

    public MultiSelectDialog title(String title) {
        this.title = title;
        return this;
    }

    /** The title's text size in sp. */
    public MultiSelectDialog titleSize(int sizeSp) {
        this.titleSizeSp = sizeSp;
        return this;
    }

    public MultiSelectDialog positiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public MultiSelectDialog negativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public MultiSelectDialog setMinSelectionLimit(int limit) {
        this.minSelectionLimit = limit;
        return this;
    }

    public MultiSelectDialog preSelectIDsList(ArrayList<Integer> ids) {
        this.preSelectedIds = ids != null ? new ArrayList<>(ids) : new ArrayList<>();
        return this;
    }

    public MultiSelectDialog multiSelectList(ArrayList<MultiSelectModel> list) {
        this.models = list != null ? list : new ArrayList<>();
        return this;
    }

    public MultiSelectDialog onSubmit(SubmitCallbackListener listener) {
        this.submitCallbackListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = new String[models.size()];
        final boolean[] checked = new boolean[models.size()];
        for (int i = 0; i < models.size(); i++) {
            names[i] = models.get(i).getName();
            checked[i] = preSelectedIds.contains(models.get(i).getId());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        if (title != null) {
            TextView titleView = new TextView(requireContext());
            int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics()));
            titleView.setPadding(pad, pad, pad, pad / 2);
            titleView.setText(title);
            if (titleSizeSp > 0) titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSizeSp);
            builder.setCustomTitle(titleView);
        }
        builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        // Set again once shown, so a refused submit leaves the dialog open.
        builder.setPositiveButton(positiveText, null);
        builder.setNegativeButton(negativeText, (dialog, which) -> {
            if (submitCallbackListener != null) submitCallbackListener.onCancel();
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<String> selectedNames = new ArrayList<>();
            for (int i = 0; i < models.size(); i++) {
                if (checked[i]) {
                    ids.add(models.get(i).getId());
                    selectedNames.add(names[i]);
                }
            }
            if (ids.size() < minSelectionLimit) {
                Toast.makeText(requireContext(), String.format(Locale.getDefault(),
                        "حداقل %d مورد را انتخاب کنید", minSelectionLimit), Toast.LENGTH_SHORT).show();
                return;
            }
            preSelectedIds = new ArrayList<>(ids);
            if (submitCallbackListener != null) {
                submitCallbackListener.onSelected(ids, selectedNames, TextUtils.join(", ", selectedNames));
            }
            dismiss();
        }));
        return dialog;
    }
}
