package ir.mirrajabi.searchdialog.core;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;

/*
 * Stand-in for the search dialog library's SearchResultListener (ir.mirrajabi.searchdialog; the
 * library is served by no registry): told which item the user picked. The dialog stays open; the
 * listener dismisses it if it wants to.
 */
public interface SearchResultListener<T extends Searchable> {

    /**
     * @param position the item's index in the dialog's full item list (not in the filtered one)
     */
    void onSelected(SimpleSearchDialogCompat<T> dialog, T item, int position);
}
