/*
 * Counts clicks per item in a set of trackers keyed either by a numeric id or by a name, found by
 * linear scan. The add and remove methods look the tracker up, store a new one on first add,
 * adjust its count without going below zero, and raise a changed flag that isChangedAndClearFlag
 * reads and resets. getTrackerWithTop builds a new instance holding the highest counts.
 */
package ir.solnevo.app.rentalcar.data.inapp;

import java.util.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClickTrackerDto implements Serializable {
    private static final long serialVersionUID = 5844608946977765310L;

    private final Set<ItemTracker> list = new HashSet<>();
    private boolean changed = false;

    public ClickTrackerDto() {
    }

    public ClickTrackerDto(Set<ItemTracker> list) {
        this.list.addAll(list);
    }


    public boolean isChanged() {
        return changed;
    }

    /**
     * Read-and-reset: reports whether anything changed since the last call, so a caller acts once
     * per batch of edits.
     */
    public boolean isChangedAndClearFlag() {
        boolean re = changed;
        changed = false;
        return re;
    }

    /**
     * A first click on an unknown id stores a new tracker at 0 and increments it to 1; a negative
     * count is reset to 0 before incrementing.
     */
    public void addClick(long id) {
        ItemTracker item = findByIdAndAdd(id);
        if (item.click < 0) {
            item.click = 0;
        }
        item.click++;
        changed = true;
    }

    /**
     * An unknown id yields an unstored tracker with 0 clicks, so nothing changes and the flag
     * stays unset.
     */
    public void removeClick(long id){
        ItemTracker item = findById(id);
        if (item.click<=0) return;
        item.click--;
        changed = true;
    }

    public void addClick(String name) {
        ItemTracker item = findByNameAndAdd(name);
        // Guards null names: findBy(null) can match an id-based tracker whose name is null, and a
        // new null-name tracker is not stored; either way nothing is counted.
        if (item.nameId==null) return;

        if (item.click < 0) {
            item.click = 0;
        }
        item.click++;
        changed = true;
    }

    public void removeClick(String name){
        ItemTracker item = findByName(name);
        if (item.nameId==null) return;

        if (item.click<=0) return;
        item.click--;
        changed = true;
    }

    private ItemTracker findByIdAndAdd(long id) {
        ItemTracker find = findBy(id);
        if (find == null) {
            find = new ItemTracker(id, null, 0);
            list.add(find);
        }
        return find;
    }


    private ItemTracker findByNameAndAdd(String name) {
        ItemTracker find = findBy(name);
        if (find == null) {
            find = new ItemTracker(null, name, 0);
            if (name != null) list.add(find);
        }
        return find;
    }

    private ItemTracker findBy(long id) {
        for (ItemTracker item : list) {
            // name-based trackers carry no id
            if (item.id != null && item.id == id) {
                return item;
            }
        }
        return null;
    }

    private ItemTracker findBy(String name) {
        for (ItemTracker item : list) {
            if (Objects.equals(item.nameId, name))
                return item;
        }
        return null;
    }

    /**
     * Returns a detached zero-count tracker when the id is absent, so edits to it are not kept in
     * the set.
     */
    public ItemTracker findById(long id) {
        ItemTracker find = findBy(id);
        if (find != null) {
            return find;
        }
        return new ItemTracker(id, null, 0);
    }

    public ItemTracker findByName(String name){
        ItemTracker find = findBy(name);
        if (find != null) {
            return find;
        }
        return new ItemTracker(null, name, 0);
    }

    /**
     * Sorts a copy and puts the first top trackers into a new instance that shares the same
     * tracker objects, so their counts stay linked; ties come out in set order, and top of 0 or
     * less gives an empty result.
     */
    public ClickTrackerDto getTrackerWithTop(int top) {
        Set<ItemTracker> temp = new HashSet<>();
        List<ItemTracker> list = new ArrayList<>(this.list);
        // most clicked first
        Collections.sort(list, (o1, o2) -> (o1.click - o2.click) * -1);

        int i = 0;
        while (i < list.size() && i < top) {
            temp.add(list.get(i));
            i++;
        }

        return new ClickTrackerDto(temp);
    }

    public static class ItemTracker implements Serializable {

        private static final long serialVersionUID = 5041204496427387699L;

        public final Long id;
        public final String nameId;
        public int click;

        public ItemTracker(Long id, String nameId, int click) {
            this.id = id;
            this.nameId = nameId;
            this.click = click;
        }

        /**
         * Equality ignores click, so counts can change while the tracker sits in the HashSet
         * without breaking lookup.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ItemTracker that = (ItemTracker) o;
            return Objects.equals(id, that.id) &&
                    Objects.equals(nameId, that.nameId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, nameId);
        }

    }
}
