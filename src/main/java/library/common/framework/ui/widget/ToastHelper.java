/*
 * Shows the message as a short toast from the given context, in one call to Toast.makeText.
 */
package library.common.framework.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
