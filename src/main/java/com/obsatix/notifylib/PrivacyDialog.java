/*
 * The agree button writes a flag to private SharedPreferences, and hasShowPrivacyDialog reads it
 * back under the same file and key, so it stays false until agree is tapped.
 */
package com.obsatix.notifylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the privacy text. Agreeing records it and dismisses the dialog.
 */
public class PrivacyDialog extends Dialog {
    private static final String PREFS = "PrivacyDialog";
    private static final String KEY_AGREED = "privacy_agreed";

    public PrivacyDialog(Activity activity) {
        super(activity);
        // The back key and touches outside do not close the dialog.
        setCancelable(false);
    }

    public static boolean hasShowPrivacyDialog(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_dialog);
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so hasShowPrivacyDialog returns true right after.
                getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
                dismiss();
            }
        });
    }
}
