/*
 * Drives NativeCamera's static TakePicture and RequestPermission flows on a game activity from
 * TestHost, feeding activity results back through Robolectric. A capture request is followed by a
 * crop request. A successful crop sends the output path as an "OnCameraResult" message, while any
 * failure or cancel sends an empty string. The Gallery provider answers media queries from the
 * static rows list, so a test can add a newer image between starting and finishing a crop. The
 * permission test maps granted, rationale and missing-data cases to "OnPermissionResult" messages.
 */
package com.obsatix.camera;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.obsatix.notifylib.GameActivity;
import com.obsatix.notifylib.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeCameraTest {
    /**
     * The FileProvider authority whose URIs the capture and crop intents should carry.
     */
    static final String AUTH = "com.obsatix.notifylib.nativecamera";
    /**
     * The list is static because the resolver creates its own Gallery instance, and the test edits
     * the rows while a flow is in progress.
     */
    static final List<Object[]> rows = new ArrayList<>();
    GameActivity game;
    File out;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // FileProvider keeps each authority's roots, which name the previous test's data dir
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The flag is static and one test sets it, so each test starts from false.
        NativeCamera.KeepGalleryReferences = false;
        game = TestHost.startGame().get();
        // The file a successful crop is expected to produce.
        out = new File(game.getCacheDir(), "IMG_camera_out.jpg");
    }

    IntentForResult next() {
        // Starts are posted, so the looper is idled before reading the next request.
        shadowOf(getMainLooper()).idle();
        return shadowOf(game).getNextStartedActivityForResult();
    }

    // no camera or crop app is installed, so each start is a chooser
    static Intent inner(IntentForResult r) {
        return r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    IntentForResult crop() {
        // Starts a capture, accepts it, and returns the crop request that follows.
        NativeCamera.TakePicture(AUTH);
        shadowOf(game).receiveResult(next().intent, RESULT_OK, null);
        return next();
    }

    @Test
    public void takePictureCropsAndSendsPath() throws Exception {
        NativeCamera.TakePicture(AUTH);
        IntentForResult cam = next();
        Intent capture = inner(cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo URI comes from the provider under the native_camera path.
        assertEquals("content://" + AUTH + "/native_camera/IMG_camera.jpg", photo.toString());
        shadowOf(game).receiveResult(cam.intent, RESULT_OK, null);
        IntentForResult crop = next();
        Intent c = inner(crop);
        Bundle e = c.getExtras();
        assertEquals(photo, c.getData());
        // The crop asks for a 1:1 aspect at 300 by 300 and writes to the output file's provider
        // URI.
        assertEquals("com.android.camera.action.CROP 1 1 300 300 content://" + AUTH + "/native_camera/IMG_camera_out.jpg",
                c.getAction() + " " + e.get("aspectX") + " " + e.get("aspectY") + " " + e.get("outputX") + " " + e.get("outputY") + " " + e.get(MediaStore.EXTRA_OUTPUT));
        // The crop result only counts once the output file has content. Compare the empty-crop
        // test, where content written before the flow starts still gives "".
        Files.write(out.toPath(), "crop".getBytes());
        shadowOf(game).receiveResult(crop.intent, RESULT_OK, null);
        assertEquals(Arrays.asList(out.getPath()), TestHost.messages("OnCameraResult"));
        // The first message under the SDK's log tag names the path the call took.
        assertEquals("UploadUserHead|TakePicture|CameraPicture.onCreate", ShadowLog.getLogsForTag("UnicornSdk").get(0).msg);
    }

    @Test
    public void badAuthorityOrCancelledCaptureSendsEmptyPath() {
        // An unknown authority is logged with the throwable as "TakePictureException" and sends an
        // empty path.
        NativeCamera.TakePicture("no.such.provider");
        shadowOf(getMainLooper()).idle();
        ShadowLog.LogItem err = ShadowLog.getLogsForTag("UnicornSdk").stream().filter(l -> l.throwable != null).findFirst().get();
        assertEquals("TakePictureException", err.msg);
        // No fragment is left attached after the flow ends, whether it failed or was cancelled.
        assertTrue(game.getFragmentManager().getFragments().isEmpty());
        NativeCamera.TakePicture(AUTH);
        shadowOf(game).receiveResult(next().intent, RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertTrue(game.getFragmentManager().getFragments().isEmpty());
        // One empty path comes from the bad authority and one from the cancelled capture.
        assertEquals(Arrays.asList("", ""), TestHost.messages("OnCameraResult"));
    }

    @Test
    public void emptyOrCancelledCropSendsEmptyPath() throws Exception {
        // This file exists before the flow starts, and the crop that follows still reports an
        // empty path.
        Files.write(out.toPath(), "old".getBytes());
        shadowOf(game).receiveResult(crop().intent, RESULT_OK, null);
        shadowOf(game).receiveResult(crop().intent, RESULT_CANCELED, null);
        assertEquals(Arrays.asList("", ""), TestHost.messages("OnCameraResult"));
    }

    @Test
    public void newerGalleryImageIsCopiedOverOutput() throws Exception {
        // Queries to the "media" authority now reach Gallery.
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        File img = new File(game.getFilesDir(), "g.jpg");
        Files.write(img.toPath(), "gallery".getBytes());
        for (boolean keep : new boolean[] {false, true}) {
            NativeCamera.KeepGalleryReferences = keep;
            rows.clear();
            // Row id 5 exists before the crop starts. Row id 6 is added after it, so only id 6
            // passes the id comparison Gallery applies to a selection.
            rows.add(new Object[] {5, "/old.jpg", 99});
            IntentForResult crop = crop();
            // The newer row points at a real file with its actual size.
            rows.add(0, new Object[] {6, img.getPath(), img.length()});
            shadowOf(game).receiveResult(crop.intent, RESULT_OK, null);
            // The output file is overwritten with the newer gallery image's bytes.
            assertEquals("gallery", new String(Files.readAllBytes(out.toPath())));
            // With KeepGalleryReferences off, the newer row is deleted and one row is left. With
            // it on, both rows stay.
            assertEquals(keep ? 2 : 1, rows.size());
        }
        assertEquals(Arrays.asList(out.getPath(), out.getPath()), TestHost.messages("OnCameraResult"));
    }

    @Test
    public void securityExceptionAtCropOpensAppSettings() {
        NativeCamera.TakePicture(AUTH);
        IntentForResult cam = next();
        Instrumentation real = ReflectionHelpers.getField(game, "mInstrumentation");
        // The capture request was already made, so the next start (the crop) goes through this
        // Instrumentation. The overload taking a String who throws SecurityException, while the
        // Activity overload forwards to the real one.
        ReflectionHelpers.setField(game, "mInstrumentation", new Instrumentation() {
            @Override
            public ActivityResult execStartActivity(Context c, IBinder t, IBinder k, String who, Intent i, int r, Bundle o) {
                throw new SecurityException();
            }

            @Override
            public ActivityResult execStartActivity(Context c, IBinder t, IBinder k, Activity a, Intent i, int r, Bundle o) {
                return real.execStartActivity(c, t, k, a, i, r, o);
            }
        });
        shadowOf(game).receiveResult(cam.intent, RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        // The SecurityException leads to a toast asking for file permission and an app-details
        // settings screen for the package. The path sent is empty.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("grant file read and write permission"));
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.obsatix.notifylib", settings.getDataString());
        assertEquals(Arrays.asList(""), TestHost.messages("OnCameraResult"));
    }

    @Test
    public void requestPermissionSendsResult() {
        String p = Manifest.permission.READ_MEDIA_IMAGES;
        for (int i = 0; i < 4; i++) {
            // Only pass 1 reports that a rationale should be shown.
            shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(p, i == 1);
            NativeCamera.RequestPermission();
            IntentForResult r = next();
            assertArrayEquals(new String[] {p}, r.intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
            Intent data = new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {p})
                    .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {i == 0 ? 0 : -1});
            shadowOf(game).receiveResult(r.intent, RESULT_OK, i == 3 ? null : data);
        }
        // Traced per pass: granted gives "1", denied with rationale gives "2", denied without
        // rationale gives "0", and missing data gives "2".
        assertEquals(Arrays.asList("1", "2", "0", "2"), TestHost.messages("OnPermissionResult"));
    }

    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "_size"});
            for (Object[] r : rows) {
                // With no selection every row is returned. Otherwise only rows whose id is greater
                // than the first argument are returned.
                if (s == null || (int) r[0] > Integer.parseInt(a[0])) c.addRow(r);
            }
            return c;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            // Deletes the row whose id matches the first argument and reports 1 if one was
            // removed.
            return rows.removeIf(r -> a[0].equals("" + r[0])) ? 1 : 0;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
