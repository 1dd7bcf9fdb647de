/*
 * Tests LDLog's level filtering, its writes to a local log file, and ContextAliveChecker. Log
 * output is read from Robolectric's ShadowLog under the "LDSdk" tag. The local file is read from
 * the application's files dir.
 */
package com.ld.sdk.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.ld.sdk.LDSdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Logs one message at each of five levels, in the order debug, info, verbose, warn, error.
     */
    private static void all(String m) {
        LDLog.d(m);
        LDLog.i(m);
        LDLog.v(m);
        LDLog.w(m);
        LDLog.e(m);
    }

    @Test
    public void debugFlagAndLocalLog() throws Exception {
        LDSdk.setDebugLogEnable(false);
        all("off");
        LDSdk.setDebugLogEnable(true);
        all("on");
        LDSdk.setDebugLogEnable(false);
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem it : ShadowLog.getLogsForTag("LDSdk")) sb.append(it.type).append(it.msg).append(' ');
        // Types are android.util.Log priorities. With debug logging off only the error (6)
        // appears. With it on, all five appear: 3, 4, 2, 5, 6.
        assertEquals("6off 3on 4on 2on 5on 6on ", sb.toString());
        LDLog.log2Local("local");
        LDLog.logThrowable2Local(new IOException("boom"));
        // A null throwable must not throw.
        LDLog.logThrowable2Local(null);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ldsdk.log");
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // The file holds the earlier "off" and "on" lines as well as the local line and the
        // exception, in that order.
        assertTrue(text, text.matches("(?s).* off\n.* on\n.* local\n.*java.io.IOException: boom.*"));
    }

    @Test
    public void contextAlive() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> live = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> finishing = Robolectric.buildActivity(Activity.class).setup();
        finishing.get().finish();
        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup().destroy();
        assertTrue(ContextAliveChecker.INSTANCE.isContextAlive(app));
        assertTrue(ContextAliveChecker.INSTANCE.isContextAlive(live.get()));
        assertTrue(ContextAliveChecker.INSTANCE.isContextAlive(new ContextWrapper(live.get())));
        for (ActivityController<Activity> c : new ActivityController[] {finishing, destroyed}) {
            // Finishing and destroyed activities count as dead, and so does a ContextWrapper
            // around one, so the checker looks through the wrapper.
            assertFalse(ContextAliveChecker.INSTANCE.isContextAlive(c.get()));
            assertFalse(ContextAliveChecker.INSTANCE.isContextAlive(new ContextWrapper(c.get())));
        }
    }
}
