/*
 * Turns a file into a content URI from a FileProvider whose authority is the package name plus a
 * fixed suffix. It then sends that URI to the system share chooser, granting the chosen app read
 * access.
 */
package library.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands a file to other apps through the app's FileProvider. */
public class FileShareHelper {

    public static Uri getFileUri(Context context, File file) {
        // This authority must match a provider declared in the manifest, and the file must lie
        // under one of that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
    }

    /** Opens the system's share chooser for the file. */
    public static void shareFile(Context context, Uri uri, String mime) {
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType(mime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // chooser.
        context.startActivity(Intent.createChooser(share, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
