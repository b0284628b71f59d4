/*
 * Gets a ViewModel of the given class from the store of an activity or fragment, creating it the
 * first time. Later calls with the same owner and class return that same instance.
 */
package library.common.framework.logic;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelProviders {

    public static <T extends ViewModel> T of(FragmentActivity activity, Class<T> modelClass) {
        return new ViewModelProvider(activity).get(modelClass);
    }

    public static <T extends ViewModel> T of(Fragment fragment, Class<T> modelClass) {
        return new ViewModelProvider(fragment).get(modelClass);
    }
}
