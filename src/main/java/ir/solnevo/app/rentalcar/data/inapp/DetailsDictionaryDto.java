/*
 * Keeps up to SIZE distinct trimmed words in insertion order, with a changed flag that
 * isChangedAndClearFlag reads and resets.
 */
package ir.solnevo.app.rentalcar.data.inapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailsDictionaryDto implements Serializable {

    public static final int SIZE = 100;

    private static final long serialVersionUID = 4390468686084540351L;

    private final List<String> list = new ArrayList<>();
    private boolean changed = false;


    public List<String> getWords() {
        return new ArrayList<>(list);
    }

    /**
     * Replaces the whole list as given, without trimming, size limit or setting the changed flag.
     */
    public void addWords(List<String> words) {
        list.clear();
        list.addAll(words);
    }

    /**
     * Null, blank or duplicate words are ignored; at 100 words the oldest at index 0 is dropped,
     * so adding a 101st word evicts the first.
     */
    public void addWord(String word){
        if (word==null) return;
        word = word.trim();
        if (word.isEmpty()) return;

        if (list.contains(word)) return;

        // drop the oldest word when full
        if (list.size()>=SIZE){
            list.remove(0);
        }

        list.add(word);
        changed = true;
    }

    public void removeWord(String word){
        list.remove(word);
        changed = true;
    }

    public void removeAll(){
        if (!list.isEmpty())
            changed = true;
        list.clear();
    }


    public boolean isChanged() {
        return changed;
    }

    public boolean isChangedAndClearFlag() {
        boolean re = changed;
        changed = false;
        return re;
    }

}
