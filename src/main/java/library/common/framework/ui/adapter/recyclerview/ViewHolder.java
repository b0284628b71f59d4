package library.common.framework.ui.adapter.recyclerview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * A row holding the view binding its adapter inflated.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final ViewBinding viewBinding;

    public ViewHolder(ViewBinding viewBinding) {
        super(viewBinding.getRoot());
        this.viewBinding = viewBinding;
    }

    public ViewBinding getViewBinding() {
        return viewBinding;
    }
}
