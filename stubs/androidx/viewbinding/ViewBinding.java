package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stands in for androidx.viewbinding:viewbinding's ViewBinding (not served by the registry): the
 * one-method interface the hand-written binding classes implement.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
