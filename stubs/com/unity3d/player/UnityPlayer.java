/*
 * Plain stand-in for the Unity engine's player (the engine is the host and is not rebuilt here).
 * UnitySendMessage records and logs every message, so a run can print what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to Unity, as "object.method(message)", oldest first. */
    public static final List<String> sMessages = new ArrayList<String>();

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    /**
     * Here it only records and logs the line, while Unity's own UnitySendMessage delivers it to
     * the named GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (sMessages) {
            sMessages.add(line);
        }
        Log.i("Unity", "UnitySendMessage " + line);
    }

    public View getView() {
        return this;
    }
}
