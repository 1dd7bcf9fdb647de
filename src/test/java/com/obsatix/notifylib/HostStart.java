package com.obsatix.notifylib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: plays the host's part (the start-up provider and the launcher
 * intent), lets LaunchActivity start GameActivity, and prints what reached the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(GameActivity.class, started).setup();
        System.out.println("Messages that reached Unity:");
        for (String message : UnityPlayer.sMessages) {
            System.out.println("  " + message);
        }
    }
}
