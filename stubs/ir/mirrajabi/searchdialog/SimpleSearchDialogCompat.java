package ir.mirrajabi.searchdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ir.mirrajabi.searchdialog.core.FilterResultListener;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

/*
 * Stand-in for the search dialog library's SimpleSearchDialogCompat (ir.mirrajabi.searchdialog;
 * the library is served by no registry): a dialog with a title, a search box and the list of the
 * items' titles. Typing runs the filter (a SimpleSearchFilter unless one is given or set) and the
 * list shows what it kept; tapping an item reports it to the SearchResultListener.
 */
public class SimpleSearchDialogCompat<T extends Searchable> extends Dialog {

    private final ArrayList<T> items;
    private final ArrayList<T> shownItems;
    private final SearchResultListener<T> searchResultListener;
    private final TextView titleTextView;
    private final EditText searchBox;
    private final FilterResultListener<T> filterResultListener;
    private Filter filter;

    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context);
        this.items = items != null ? items : new ArrayList<>();
        this.shownItems = new ArrayList<>(this.items);
        this.searchResultListener = searchResultListener;

        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setText(title);
        titleTextView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        root.addView(titleTextView);

        searchBox = new EditText(context);
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        searchBox.setHint(searchHint);
        root.addView(searchBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        ItemAdapter adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            T item = shownItems.get(position);
            if (this.searchResultListener != null) {
                this.searchResultListener.onSelected(this, item, this.items.indexOf(item));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        filterResultListener = kept -> {
            shownItems.clear();
            shownItems.addAll(kept);
            adapter.notifyDataSetChanged();
        };
        this.filter = filter != null ? filter : new SimpleSearchFilter<>(this.items, filterResultListener, false, 0f);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SimpleSearchDialogCompat.this.filter.filter(s.toString());
            }
        });
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The full item list the dialog was given (the filters read it). */
    public ArrayList<T> getItems() {
        return items;
    }

    /** The listener that puts a filter's result in the dialog's list. */
    public FilterResultListener<T> getFilterResultListener() {
        return filterResultListener;
    }

    /** Replaces the filter; it should report to getFilterResultListener(). */
    public void setFilter(Filter filter) {
        if (filter != null) this.filter = filter;
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setSearchHint(String searchHint) {
        searchBox.setHint(searchHint);
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public T getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(getItem(position).getTitle());
            return view;
        }
    }
}
