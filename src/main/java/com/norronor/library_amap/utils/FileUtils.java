/*
 * Resolves a named folder under the app's external files directory and makes sure it exists.
 */
package com.norronor.library_amap.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The directory dir in the app's external files, created if missing. The callers all pass
     * type 3; it selects nothing here.
     */
    public static File createExternalFile(Context context, int type, String dir) {
        File file = new File(context.getExternalFilesDir(null), dir);
        // mkdirs also creates missing parents. An existing folder is returned as it is, and the
        // result of mkdirs is not checked.
        file.mkdirs();
        return file;
    }
}
