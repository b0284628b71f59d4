/*
 * Static file helpers: turning a Uri into a path, testing for a regular file, and reading a file
 * as text.
 */
package com.norronor.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The file system path of a file or content Uri (null when a content Uri has none).
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken as a plain path, just like a file Uri.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String data = null;
        // Any other scheme asks its provider for the DATA column. A null cursor or an empty result
        // gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider's result
                // lacks the DATA column.
                data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            // Closed on both the found and the empty path. An exception thrown between query and
            // close leaves the cursor open.
            cursor.close();
        }
        return data;
    }

    public static boolean fileExists(String path) {
        // A null path, a directory or a missing file all give false.
        return path != null && new File(path).isFile();
    }

    /** The whole file as UTF-8 text. */
    public static String readTextFile(String path) throws IOException {
        // Reads the whole file into memory at once. A missing or unreadable file throws
        // IOException to the caller.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
