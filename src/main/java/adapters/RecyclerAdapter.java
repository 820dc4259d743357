/*
 * Binds any list to a RecyclerView with a single row layout. create() stores an inflater, the
 * list, a layout id and a binder. Every row inflates that layout, and the binder fills it from the
 * item and its position. createSelectionTracker makes a position-keyed tracker that redraws
 * changed rows, and getSelectedItems maps those keys back through the current list.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import selection.SelectionTracker;

/**
 * Shows a list with one layout per row; the binder fills each row. The adapter reads the list it
 * was given (no copy), so refresh() shows the list's current content.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called on every bind, recycled views included, so an implementation must set all the row
     * state it uses.
     */
    public interface ItemBinder<T> {
        void onBindItem(View view, T item, int position);
    }

    private final LayoutInflater inflater;
    private final int layoutId;
    private final ItemBinder<T> binder;
    private List<T> items;

    private RecyclerAdapter(Context context, List<T> items, int layoutId, ItemBinder<T> binder) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    public static <T> RecyclerAdapter<T> create(Context context, List<T> items, int layoutId, ItemBinder<T> binder) {
        return new RecyclerAdapter<>(context, items, layoutId, binder);
    }

    /**
     * Keys are adapter positions; a key that changes state redraws its row.
     */
    public static SelectionTracker<Long> createSelectionTracker(RecyclerView recyclerView) {
        // getAdapter() is read when a key changes, so the redraw goes through whatever adapter the
        // view holds at that moment.
        return new SelectionTracker<>("selection", key -> recyclerView.getAdapter().notifyItemChanged(key.intValue()));
    }

    public void setItems(List<T> items) {
        // Swaps the list reference and rebinds every row.
        this.items = items;
        refresh();
    }

    public void refresh() {
        // Redraws every row with no diffing. Selection keys are positions, and they are not
        // adjusted.
        notifyDataSetChanged();
    }

    /**
     * The items at the selected positions, in selection order.
     */
    public List<T> getSelectedItems(SelectionTracker<Long> tracker) {
        List<T> selected = new ArrayList<>();
        // Keys are read against the current list, so a key past its end throws. For example, key 5
        // fails after the list has shrunk to three items.
        for (Long position : tracker.getSelection()) selected.add(items.get(position.intValue()));
        return selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        binder.onBindItem(holder.itemView, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
