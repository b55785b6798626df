/*
 * Holds Android context objects in static fields for the rest of the code and lazily caches the
 * app's cache and files directories.
 */
package com.evsara.mdt.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;

public class SystemConfig {
    public static AssetManager assetManager = null;
    public static Context context = null;
    public static PackageManager packageManager = null;
    public static String packageName = null;

    private static File rootDir = null;
    private static File cacheDir = null;

    public static File getCacheDir() {
        // The directory is cached only once context is set; a call made before that returns null,
        // and the next call tries again.
        if (cacheDir == null) {
            if (context != null) {
                cacheDir = context.getCacheDir();
            } else {
                cacheDir = null;
            }
        }
        return cacheDir;
    }

    public static File getRootDir() {
        if (rootDir == null) {
            if (context != null) {
                rootDir = context.getFilesDir();
            } else {
                rootDir = null;
            }
        }
        return rootDir;
    }
}
