/*
 * A single Robolectric run that starts the androidx start-up provider as the host would, launches
 * the game through TestHost, and prints every message stored in UnityPlayer.sMessages.
 */
package com.obsatix.notifylib;

import androidx.startup.InitializationProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: plays the host's part (the start-up provider and the launcher
 * intent), lets LaunchActivity start GameActivity, and prints what reached the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
    @Test
    public void start() {
        // The provider runs the initializers declared in the manifest before any activity starts,
        // which matches the order on a device.
        Robolectric.setupContentProvider(InitializationProvider.class);
        TestHost.startGame();
        System.out.println("Messages that reached Unity:");
        for (String message : UnityPlayer.sMessages) {
            System.out.println("  " + message);
        }
    }
}
