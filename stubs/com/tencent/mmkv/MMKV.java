/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR loads libmmkv.so, built for
 * Android (it needs liblog.so and Bionic), which the host JVM cannot load. The default instance
 * keeps its strings in a properties file under the root directory that initialize sets.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the root directory, like the real one.
     */
    public static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        defaultInstance = null;
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            new File(rootDir).mkdirs();
            defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        }
        return defaultInstance;
    }

    public synchronized String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public synchronized boolean putString(String key, String value) {
        values.setProperty(key, value);
        return save();
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    private boolean save() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
