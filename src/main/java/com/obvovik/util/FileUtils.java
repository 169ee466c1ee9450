/*
 * Builds paths under the external storage root, creates directories there, and reports whether
 * that storage is mounted and how many bytes it has free.
 */
package com.obvovik.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Files under the external storage directory.
 */
public class FileUtils {

    /**
     * Read once, when the instance is made, and ends in a slash so that names are appended
     * directly: "a/b" becomes root + "/a/b".
     */
    private String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

    public boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdirs also creates missing parent directories; its result is not checked, so the
        // returned File may not exist.
        dir.mkdirs();
        return dir;
    }

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the external storage, or -1 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are long, so the product cannot overflow int: 1000 free blocks of 4096
        // bytes give 4,096,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
