/*
 * Keeps one shared FileManager: createInstance builds it on the first call and returns that same
 * object afterwards, ignoring later contexts, and getInstance returns null until createInstance
 * has run.
 */
package com.ixnovel.appcore.util;

import android.content.Context;

/**
 * FileManager Class to deal with file related operations.
 */
public class FileManager {
    private static FileManager fileManager;

    public static FileManager createInstance(Context context) {
        if (fileManager == null)
            fileManager = new FileManager(context);
        return fileManager;
    }

    public static FileManager getInstance() {
        return fileManager;
    }

    private FileManager(Context context) {
    }
}
