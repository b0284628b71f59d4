/*
 * For each new row, inflates getLayoutId(viewType) into a plain Holder, then passes the row view,
 * the item and its position to bind. The data source starts null and is kept by reference.
 */
package library.common.framework.ui.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over a data source the caller sets: one row layout per item type, bound by
 * {@link #bind}.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    protected final Context context;
    private List<T> dataSource;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<T> dataSource) {
        // Doesn't notify the RecyclerView, so the caller must call a notify method after setting
        // it.
        this.dataSource = dataSource;
    }

    public T getItem(int position) {
        return dataSource.get(position);
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void bind(View itemView, T item, int position);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, because the RecyclerView
        // adds the row itself.
        return new Holder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder.itemView, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        // A null source counts as empty, so nothing is bound before one is set.
        return dataSource == null ? 0 : dataSource.size();
    }
}
