/*
 * Lets a MultiTypeSupport pick each row's view type from its item and position.
 */
package library.common.framework.ui.adapter.recyclerview;

import android.content.Context;

/**
 * A {@link CommonAdapter} whose rows are of the kinds its {@link MultiTypeSupport} tells; the
 * binding class is chosen by view type.
 */
public abstract class MultiTypeAdapter<T> extends CommonAdapter<T> {
    private final MultiTypeSupport<T> support;

    public MultiTypeAdapter(Context context, MultiTypeSupport<T> support) {
        // Layout id 0, because rows come from getViewBindClass(viewType) and not from a layout id.
        super(context, 0);
        this.support = support;
    }

    @Override
    public int getItemViewType(int position) {
        return support.getItemViewType(getItem(position), position);
    }
}
