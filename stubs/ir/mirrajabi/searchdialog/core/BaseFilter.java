package ir.mirrajabi.searchdialog.core;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the search dialog library's BaseFilter (ir.mirrajabi.searchdialog; the library is
 * served by no registry): an android.widget.Filter over a list of Searchable items that keeps, in
 * order, the items a subclass's matches() accepts (all of them for an empty query) and hands them
 * to a FilterResultListener. Filtering runs on the Filter's worker thread, the result on the
 * thread that called filter().
 */
public abstract class BaseFilter<T extends Searchable> extends Filter {

    private final List<T> items;
    private final FilterResultListener<T> filterResultListener;

    protected BaseFilter(List<T> items, FilterResultListener<T> filterResultListener) {
        this.items = items;
        this.filterResultListener = filterResultListener;
    }

    /** Whether the item belongs in the result for a query that is not empty. */
    protected abstract boolean matches(T item, String query);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        String query = constraint == null ? "" : constraint.toString().trim();
        ArrayList<T> kept = new ArrayList<>();
        for (T item : new ArrayList<>(items)) {
            if (query.isEmpty() || matches(item, query)) kept.add(item);
        }
        FilterResults results = new FilterResults();
        results.values = kept;
        results.count = kept.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (filterResultListener != null && results != null && results.values != null) {
            filterResultListener.onFilter((ArrayList<T>) results.values);
        }
    }
}
