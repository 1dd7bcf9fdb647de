/*
 * Builds one JSON object and sends its text to Unity; ("login", 1, 0, "ok") gives
 * {"name":"login","arg1":1,"arg2":0,"text":"ok"}.
 */
package com.renbetor.vframework.platform.message;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one message to Unity's message center, carrying the name, both ints and the text.
 */
public class UnityMessageCenter {
    private static final String UNITY_OBJECT = "UnityMessageCenter";
    private static final String UNITY_METHOD = "OnNativeMessage";

    public static void SendMessage(String name, int arg1, int arg2, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("arg1", arg1);
            json.put("arg2", arg2);
            json.put("text", text);
        } catch (JSONException e) {
        }
        // The message is sent even if a put threw, and a null name or text leaves that key out.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, json.toString());
    }
}
