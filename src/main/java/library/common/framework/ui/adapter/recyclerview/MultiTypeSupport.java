/*
 * Implemented by the caller. MultiTypeAdapter asks it for each position's view type.
 */
package library.common.framework.ui.adapter.recyclerview;

/**
 * The kinds of rows of a {@link MultiTypeAdapter}: an item's view type, and each type's layout.
 */
public interface MultiTypeSupport<T> {
    int getItemViewType(T item, int position);

    int getLayoutId(int viewType);
}
