/*
 * Creates each row reflectively from the binding class that getViewBindClass returns for its view
 * type, and wraps it in a ViewHolder. Items come from a list kept by reference. Taps on child
 * views go to the one OnItemChildClickListener set here.
 */
package library.common.framework.ui.adapter.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one data source: each row is the view binding of
 * {@link #getViewBindClass(int)}, made by its static inflate(LayoutInflater, ViewGroup, boolean).
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int layoutId;
    private List<T> dataSource = new ArrayList<>();
    /**
     * Package-private, so other classes in this package can read it.
     */
    OnItemChildClickListener onItemChildClickListener;

    /** Taps on a row's views given to {@link ViewHolder#addOnClickListener(int)}. */
    public interface OnItemChildClickListener {
        void onItemChildClick(android.view.View view, int position);
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> dataSource, int layoutId) {
        this(context, layoutId);
        this.dataSource = dataSource;
    }

    public abstract Class<? extends ViewBinding> getViewBindClass(int viewType);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // Generated view binding classes have this static inflate. attachToRoot false lets the
            // RecyclerView add the row itself.
            ViewBinding binding = (ViewBinding) getViewBindClass(viewType)
                    .getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, LayoutInflater.from(mContext), parent, false);
            return new ViewHolder(binding);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    public T getItem(int position) {
        return dataSource.get(position);
    }

    public T getLastItem() {
        // An empty list makes the index -1, and the get throws IndexOutOfBoundsException.
        return dataSource.get(dataSource.size() - 1);
    }

    public List<T> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<T> dataSource) {
        // Null becomes a new empty list so getItemCount can call size(). A given list is kept, not
        // copied, and the RecyclerView is not notified.
        this.dataSource = dataSource == null ? new ArrayList<>() : dataSource;
    }
}
