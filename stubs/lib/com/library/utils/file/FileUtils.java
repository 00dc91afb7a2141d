// Stand-in for the file part of the unpublished utility library: the size of a directory tree,
// as text for the user.
package com.library.utils.file;

import java.io.File;
import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The total size of the files under the path (a single file gives its own size, a missing
     * path 0), in KB below 1 MB, then in MB or GB with one decimal.
     */
    public static String getDirSize(String path) {
        long bytes = path != null ? sizeOf(new File(path)) : 0L;
        if (bytes < 1024L * 1024L) {
            return String.format(Locale.US, "%d KB", (bytes + 1023L) / 1024L);
        } else if (bytes < 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
        }
        return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
