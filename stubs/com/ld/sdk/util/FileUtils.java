// Small working replacement of the vendor SDK's FileUtils: whole-file text read and write, on IoUtils.
package com.ld.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {
    /** Replaces the file's content; null writes an empty file. */
    public static void writeString(File file, String content, Charset charset) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] bytes = content == null ? new byte[0] : content.getBytes(charset);
        OutputStream out = new FileOutputStream(file);
        try {
            IoUtils.copy(new ByteArrayInputStream(bytes), out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** The file's content, or null when there is no such file. */
    public static String readString(File file, Charset charset) throws IOException {
        if (!file.exists()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return new String(IoUtils.readBytes(in), charset);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static void deleteFile(File file) {
        file.delete();
    }
}
