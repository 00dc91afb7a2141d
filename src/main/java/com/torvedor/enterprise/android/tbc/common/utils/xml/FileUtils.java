/*
 * Reads a whole file into a String. readFileText opens the path as a FileInputStream and hands it
 * to readStream, which copies it into memory in 1024-byte chunks and decodes the bytes with the
 * platform default charset. One instance is created when the class loads and is published through
 * INSTANCE.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class FileUtils {
    public static FileUtils INSTANCE = null;

    static {
        new FileUtils();
    }

    private FileUtils() {
        INSTANCE = this;
    }

    public final String readFileText(String path) throws IOException {
        Intrinsics.checkParameterIsNotNull(path, "path");
        File file = new File(path);
        // A missing or unreadable file makes this constructor throw to the caller, and a null path
        // throws before any file access.
        FileInputStream stream = new FileInputStream(file);
        String text = readStream(stream);
        stream.close();
        return text;
    }

    private final String readStream(InputStream stream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // If a read fails partway, the IOException is caught here and the bytes copied so far are
        // decoded and returned instead of an exception.
        try {
            // read returns -1 at the end of the stream, and only len bytes are written, so the
            // stale tail of the buffer after a short read is not copied.
            for (int len = stream.read(buffer); len != -1; len = stream.read(buffer)) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
            stream.close();
        } catch (IOException e) {}
        String text = outputStream.toString();
        Intrinsics.checkExpressionValueIsNotNull(text, "outputStream.toString()");
        return text;
    }
}
