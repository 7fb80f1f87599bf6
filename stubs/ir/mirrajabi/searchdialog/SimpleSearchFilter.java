package ir.mirrajabi.searchdialog;

import java.util.ArrayList;
import java.util.Locale;

import ir.mirrajabi.searchdialog.core.BaseFilter;
import ir.mirrajabi.searchdialog.core.FilterResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

/*
 * Stand-in for the search dialog library's SimpleSearchFilter (ir.mirrajabi.searchdialog; the
 * library is served by no registry): the dialog's default filter. An item matches when its title
 * contains the query, ignoring case; with checkLCS it also matches when the longest common
 * subsequence of title and query covers at least accuracyPercentage (0..1) of the longer of the
 * two, which lets small typos through. Subclasses may override normalize(), applied to both title
 * and query before comparing (e.g. to unify digits).
 */
public class SimpleSearchFilter<T extends Searchable> extends BaseFilter<T> {

    private final boolean checkLCS;
    private final float accuracyPercentage;

    public SimpleSearchFilter(ArrayList<T> items, FilterResultListener<T> filterResultListener,
                              boolean checkLCS, float accuracyPercentage) {
        super(items, filterResultListener);
        this.checkLCS = checkLCS;
        this.accuracyPercentage = accuracyPercentage;
    }

    /** Lower-cases the text; never null. */
    protected String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.getDefault());
    }

    @Override
    protected boolean matches(T item, String query) {
        String title = normalize(item.getTitle());
        String q = normalize(query);
        if (title.contains(q)) return true;
        if (!checkLCS) return false;
        int longer = Math.max(title.length(), q.length());
        return longer > 0 && longestCommonSubsequence(title, q) >= accuracyPercentage * longer;
    }

    private static int longestCommonSubsequence(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            for (int j = 1; j <= b.length(); j++) {
                current[j] = a.charAt(i - 1) == b.charAt(j - 1)
                        ? previous[j - 1] + 1
                        : Math.max(previous[j], current[j - 1]);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
