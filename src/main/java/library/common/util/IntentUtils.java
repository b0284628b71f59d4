/*
 * Starts an activity with flags that reuse an existing instance instead of stacking a new copy on
 * top.
 */
package library.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtils {

    /**
     * Brings an existing instance on top of the task back (onNewIntent) instead of a new one.
     */
    public static void startSingleTopActivity(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(extras);
        // CLEAR_TOP finishes every activity above an existing instance. Together with SINGLE_TOP,
        // that instance gets the intent in onNewIntent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Starts the activity, closing every activity above an existing instance.
     */
    public static void startSingleTaskActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK lets a plain Context start the activity; the other two flags work as in
        // startSingleTopActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
