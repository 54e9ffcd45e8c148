package com.dalrodex.utils.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * @return the folder of that name on external storage, made when missing
     */
    public static File getExternalDirectory(Context context, String name) {
        File directory = new File(Environment.getExternalStorageDirectory(), name);
        directory.mkdirs();
        return directory;
    }
}
