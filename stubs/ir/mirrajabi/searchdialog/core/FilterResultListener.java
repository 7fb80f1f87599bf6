package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

/*
 * Stand-in for the search dialog library's FilterResultListener (ir.mirrajabi.searchdialog; the
 * library is served by no registry): receives the items a filter kept, on the main thread.
 */
public interface FilterResultListener<T> {

    void onFilter(ArrayList<T> items);
}
