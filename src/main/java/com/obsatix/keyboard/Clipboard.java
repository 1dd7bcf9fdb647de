/*
 * Copies text to and reads text from the system clipboard, using the activity returned by
 * GameActivity.getInstance() as the context. Writes are posted to the UI thread and return at
 * once, while reads run on the caller's thread and return the text directly. Any exception in
 * either path is printed and swallowed, so callers never see a failure.
 */
package com.obsatix.keyboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.util.Log;

import com.obsatix.notifylib.GameActivity;

public class Clipboard {

    public static void setText(final String  paste_string)
    {
        final Activity activity = GameActivity.getInstance();
        // The clipboard write is queued on the UI thread, so setText returns before the clip is
        // set, and a getText called right after it may still see the earlier contents.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v("clipboard", "copy =============== "+paste_string);

                    ClipData.Item itemPlanText = new ClipData.Item(paste_string);
                    String[] clipDescription = new String[1];
                    clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                    ClipData data = new ClipData(new ClipDescription("text_data", clipDescription), itemPlanText);
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(data);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public static String getText()
    {
        final Activity activity = GameActivity.getInstance();
        try {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
            // Only plain-text clips are read. If getPrimaryClip gives null on an empty clipboard,
            // the resulting NullPointerException is caught and "" is returned.
            if (cmb.getPrimaryClip().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

                ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
                if (item != null) {
                    CharSequence text = item.getText();
                    if (text == null) {
                        // When the item holds a URI or intent instead of text, coerceToText turns
                        // it into text so that a string is still returned.
                        text = item.coerceToText(activity.getApplicationContext());
                    }

                    Log.v("clipboard", "paste =============== "+text.toString());
                    return text.toString();
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // An empty string means any of three things: no plain-text clip, a null first item, or a
        // caught failure.
        return "";
    }
}
