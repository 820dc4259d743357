/*
 * Keeps the selected keys in insertion order, and every change goes through setItemsSelected. That
 * method calls onItemChanged for each key that actually flipped, then calls each observer once for
 * the whole batch. Saving writes the keys to the Bundle as an ArrayList under selectionId.
 * Restoring selects them again, so the same callbacks fire as for a user's selection.
 */
package selection;

import android.os.Bundle;

import androidx.core.util.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The selected keys of a list, with the members of androidx.recyclerview.selection.SelectionTracker
 * that the program uses (that library is not served here). Each key whose state changes is passed
 * to onItemChanged, then the observers hear onSelectionChanged once.
 */
public class SelectionTracker<K> {
    /**
     * A LinkedHashSet keeps the selection order and ignores duplicates, so selecting a key that is
     * already selected reports no change.
     */
    private final Set<K> selection = new LinkedHashSet<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final String selectionId;
    private final Consumer<K> onItemChanged;

    public SelectionTracker(String selectionId, Consumer<K> onItemChanged) {
        this.selectionId = selectionId;
        this.onItemChanged = onItemChanged;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public Set<K> getSelection() {
        // Callers get a read-only view: they see later changes but cannot edit the set directly,
        // which would bypass the callbacks.
        return Collections.unmodifiableSet(selection);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean isSelected(K key) {
        return selection.contains(key);
    }

    public boolean select(K key) {
        return setItemsSelected(Collections.singleton(key), true);
    }

    public boolean deselect(K key) {
        return setItemsSelected(Collections.singleton(key), false);
    }

    public boolean clearSelection() {
        // A copy is iterated because removing from the set while iterating over it would throw
        // ConcurrentModificationException.
        return setItemsSelected(new ArrayList<>(selection), false);
    }

    /**
     * Returns true when at least one key changed state.
     */
    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        boolean changed = false;
        for (K key : keys) {
            // add and remove return true only on a real change. For example, selecting {a, b}
            // while a is already selected calls onItemChanged for b alone, then calls the
            // observers once.
            if (selected ? selection.add(key) : selection.remove(key)) {
                onItemChanged.accept(key);
                changed = true;
            }
        }
        if (changed) {
            for (SelectionObserver<K> observer : observers) observer.onSelectionChanged();
        }
        return changed;
    }

    public void onSaveInstanceState(Bundle state) {
        state.putSerializable(selectionId, new ArrayList<>(selection));
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle state) {
        Serializable saved = state == null ? null : state.getSerializable(selectionId);
        // Restored keys are added to the current selection rather than replacing it. The unchecked
        // cast assumes the saved list holds keys of type K.
        if (saved != null) setItemsSelected((List<K>) saved, true);
    }

    public abstract static class SelectionObserver<K> {
        public void onSelectionChanged() {
        }
    }
}
