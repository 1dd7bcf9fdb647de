/*
 * Robolectric tests of HGFirebaseMessagingService, which handles incoming Firebase messages and
 * new tokens. message() builds each message from a Bundle the way RemoteMessage reads one and
 * hands it straight to onMessageReceived. The notifications it causes are read and cleared with
 * LocalNotificationTest.take. Hand-offs are checked in HelpshiftUnity.sPushes, and messages to
 * Unity in UnityPlayer.sMessages.
 */
package org.obsatix.notifies.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.obsatix.notifies.LocalNotificationTest.take;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.unityproxy.HelpshiftUnity;
import com.obsatix.notifylib.TestHost;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    /**
     * Sent under the "message" key; its NOTIF_TITLE and NOTIF_BODY are expected to show as "T/B;".
     */
    static final String JSON = "{\"NOTIF_TITLE\":\"T\",\"NOTIF_BODY\":\"B\"}";
    HGFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // sPushes is a static list, so without this a test would see the pushes of earlier tests.
        HelpshiftUnity.sPushes.clear();
        // Robolectric builds the service and runs its onCreate, so onMessageReceived can be called
        // directly.
        service = Robolectric.setupService(HGFirebaseMessagingService.class);
    }

    /** Data pairs, then a notification payload "NT" / "NB" when withPayload. */
    static RemoteMessage message(boolean withPayload, String... data) {
        Bundle b = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            b.putString(data[i], data[i + 1]);
        }
        if (withPayload) {
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", "NT");
            b.putString("gcm.n.body", "NB");
        }
        return new RemoteMessage(b);
    }

    @Test
    public void dataMessageShowsNotification() {
        service.onMessageReceived(message(false, "message", JSON));
        assertEquals("T/B;", take());
    }

    @Test
    public void helpshiftPushIsOnlyHandedOff() {
        RemoteMessage m = message(true, "origin", "helpshift", "message", JSON);
        service.onMessageReceived(m);
        // The exact data map is handed off once, and no notification is shown for it.
        assertEquals(Collections.singletonList(m.getData()), HelpshiftUnity.sPushes);
        assertEquals("", take());
    }

    @Test
    public void notificationPayloadShownAlsoAfterUnusableData() {
        // The payload is expected to show whether the data is empty, holds a "message" that is not
        // JSON, or has no "message" key at all.
        service.onMessageReceived(message(true));
        assertEquals("NT/NB;", take());
        service.onMessageReceived(message(true, "message", "not json"));
        assertEquals("NT/NB;", take());
        service.onMessageReceived(message(true, "level", "7"));
        assertEquals("NT/NB;", take());
    }

    @Test
    public void newTokenReachesUnity() {
        service.onNewToken("tok");
        String sent = UnityPlayer.sMessages.get(0);
        // The failure message prints what was sent.
        assertTrue(sent, sent.contains("\"name\":\"OnReceivedTokenFromAndroid\"") && sent.contains("\"text\":\"tok\""));
    }
}
