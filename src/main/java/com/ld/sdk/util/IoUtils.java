/*
 * Static stream helpers: readBytes drains an InputStream into a byte array via copy, and copy and
 * copyLarge move every byte through a 4096-byte buffer and report the count. closeQuietly closes a
 * stream, ignoring null and close errors. The copy methods close neither stream.
 */
package com.ld.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class IoUtils {
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(inputStream, output);
        return output.toByteArray();
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        // Counts beyond int range return -1 rather than a wrapped negative, though every byte has
        // still been written; copyLarge gives the exact long count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        return copyWithBuffer(input, output, new byte[4096]);
    }

    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        while (true) {
            int read = input.read(buffer);
            // Only end of stream (-1) stops the loop; a read of 0 writes nothing and loops again.
            if (-1 == read) {
                return count;
            }
            output.write(buffer, 0, read);
            count += read;
        }
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            // Any IOException thrown by close is swallowed.
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
