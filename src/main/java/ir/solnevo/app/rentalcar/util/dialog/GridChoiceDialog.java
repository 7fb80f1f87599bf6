/*
 * ChoiceDialog variant laying items out in a bottom sheet as a RecyclerView grid with a set column
 * count, 2 by default. create copies the current list into a GridAdapter; since setList and
 * setCheckItem call the overridden destroy, the sheet is rebuilt with fresh items on the next
 * show. Tapping a cell goes through the base onClick, which updates the TextView and listener.
 */
package ir.solnevo.app.rentalcar.util.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;

import java.util.ArrayList;
import java.util.List;

public class GridChoiceDialog extends ChoiceDialog {

    private BottomSheetDialog sheetDialog;
    private GridAdapter adapter;
    private int column = 2;

    public GridChoiceDialog(@NonNull Context context, @Nullable View root, @Nullable TextView textView) {
        super(context, root, textView);
    }

    public GridChoiceDialog(@NonNull Context context, @Nullable TextView textView) {
        super(context, textView);
    }

    public GridChoiceDialog setColumn(int column) {
        // Read only in create, so it takes effect when the sheet is next built.
        this.column = column;
        return this;
    }


    @Override
    protected void create() {
        sheetDialog = new BottomSheetDialog(this.context);
        sheetDialog.setContentView(R.layout.dialog_bottom_sheet_recycle_view);
        RecyclerView recyclerView = sheetDialog.findViewById(R.id.recyclerView);
        // Passes the base dialog field, which only the base create assigns, so onClick gets null
        // and the sheet stays open; callers dismiss from their listener, as IranLicensePlate does.
        adapter = new GridAdapter(this.getList(), (item, pos) -> onClick(dialog, pos));
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, column));
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void destroy() {
        if (sheetDialog == null) return;
        if (sheetDialog.isShowing()) sheetDialog.dismiss();
        sheetDialog = null;
    }

    @Override
    public void show() {
        // An empty list never opens the sheet.
        if (this.getList().size() == 0) return;
        if (sheetDialog != null) {
            sheetDialog.show();
            return;
        }
        create();
        sheetDialog.show();
    }


    @Override
    public void dismiss() {
        if (sheetDialog != null && sheetDialog.isShowing()) sheetDialog.dismiss();
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.RecycleViewHolder> {
        private OnItemClicked<String> onItemClicked;
        /**
         * A copy, so later list changes show only after the sheet is rebuilt.
         */
        private ArrayList<String> list = new ArrayList<>();

        public GridAdapter(List<String> list, OnItemClicked<String> onItemClicked) {
            this.onItemClicked = onItemClicked;
            this.list.addAll(list);
        }

        public class RecycleViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public RecycleViewHolder(View itemView) {
                super(itemView);
                // android.R.id.text1 is the single TextView in
                // android.R.layout.simple_list_item_1.
                textView = (TextView) itemView.findViewById(android.R.id.text1);
            }

            @SuppressLint("SetTextI18n")
            void onBind(int position) {

                String element = list.get(position);
                textView.setText(element);
                // Element and position are captured at bind time; a recycled holder gets a new
                // listener when rebound.
                textView.setOnClickListener(v -> onItemClicked.onItemClicked(element, position));
            }
        }

        @NonNull
        @Override
        public RecycleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
            return new RecycleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecycleViewHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
