// Small working replacement of the vendor SDK's LogSink: appends log lines to ldsdk.log in the app's files dir.
package com.ld.sdk.util;

import android.content.Context;
import android.util.Log;

import com.ld.sdk.LDSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

public class LogSink {
    private final File file;

    private LogSink(File file) {
        this.file = file;
    }

    /** The sink of the running app, or null before there is one. */
    public static LogSink current() {
        Context app = LDSdk.getApp();
        return app == null ? null : new LogSink(new File(app.getFilesDir(), "ldsdk.log"));
    }

    public void logText(String msg) {
        append(msg);
    }

    public void logThrowable(Throwable t) {
        append(Log.getStackTraceString(t));
    }

    private void append(String text) {
        String line = String.format(Locale.US, "%tF %<tT %s%n", new Date(), text);
        synchronized (LogSink.class) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file, true);
                out.write(line.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // logging must not fail the caller
                Log.w("LogSink", e);
            } finally {
                IoUtils.closeQuietly(out);
            }
        }
    }
}
