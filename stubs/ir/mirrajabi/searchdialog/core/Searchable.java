package ir.mirrajabi.searchdialog.core;

/*
 * Stand-in for the search dialog library's Searchable (ir.mirrajabi.searchdialog; the library is
 * served by no registry): an item of SimpleSearchDialogCompat, listed and searched by its title.
 */
public interface Searchable {

    String getTitle();
}
