package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list the caller owns, one row layout per item; the binder fills each row.
 */
public class FileListAdapter<T> extends RecyclerView.Adapter<FileListAdapter.Holder> {

    /**
     * Fills the row view of one item.
     */
    public interface Binder<T> {
        void bindItem(View itemView, T item, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<T> items;
    private final int layoutId;
    private final Binder<T> binder;

    private FileListAdapter(Context context, List<T> items, int layoutId, Binder<T> binder) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    public static <T> FileListAdapter<T> create(Context context, List<T> items, int layoutId, Binder<T> binder) {
        return new FileListAdapter<>(context, items, layoutId, binder);
    }

    /**
     * Call after the list changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        binder.bindItem(holder.itemView, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
