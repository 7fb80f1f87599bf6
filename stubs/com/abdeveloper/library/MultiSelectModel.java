package com.abdeveloper.library;

/*
 * Stand-in for Android-Multi-Select-Dialog's MultiSelectModel (com.abdeveloper.library; the
 * library is served by no registry): one checkable row of MultiSelectDialog, an id and the name
 * shown for it.
 */
public class MultiSelectModel {

    private final int id;
    private final String name;

    public MultiSelectModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
