package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list that it holds (not copies): each row is inflated from one
 * layout and filled by the Binder. Changes to the list show after notifyDataSetChanged.
 */
public class SimpleAdapter<T> extends RecyclerView.Adapter<SimpleAdapter.Holder> {

    public interface Binder<T> {
        void onBind(View view, T item, int position);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final LayoutInflater inflater;
    private final List<T> items;
    private final int layoutId;
    private final Binder<T> binder;

    private SimpleAdapter(Context context, List<T> items, int layoutId, Binder<T> binder) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
        this.binder = binder;
    }

    public static <T> SimpleAdapter<T> create(Context context, List<T> items, int layoutId, Binder<T> binder) {
        return new SimpleAdapter<>(context, items, layoutId, binder);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        binder.onBind(holder.itemView, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
