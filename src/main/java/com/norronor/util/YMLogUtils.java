/*
 * A debug log written to logcat and optionally to a file. Both fields are static and shared by
 * every caller. isPrint starts false, so nothing is logged until it is set, and file output also
 * needs logFile, set through createNewFile.
 */
package com.norronor.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK log: while {@link #isPrint} is on, writeLog prints to logcat and appends to
 * {@link #logFile} once MapService.init or createNewFile has set it.
 */
public class YMLogUtils {
    public static boolean isPrint;
    public static File logFile;

    /**
     * Makes dir/name the log file, creating it if it does not exist yet.
     */
    public static void createNewFile(String dir, String name) {
        // logFile is assigned before the create attempt. It stays set even when creation fails,
        // and later writes then try the same path and log their own error.
        logFile = new File(dir, name);
        try {
            // When the file already exists, this returns false without an error, so earlier log
            // lines are kept.
            logFile.createNewFile();
        } catch (IOException e) {
            Log.e("YMLogUtils", "cannot create " + logFile, e);
        }
    }

    public static void writeLog(String tag, String msg) {
        if (!isPrint) {
            return;
        }
        Log.d(tag, msg);
        if (logFile == null) {
            return;
        }
        // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, out of
        // shared use.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode adds to the file, and try-with-resources closes the writer after every line,
        // so each entry is on disk before the call returns.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("YMLogUtils", "cannot write " + logFile, e);
        }
    }
}
