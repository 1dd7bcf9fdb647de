// Small working replacement of the vendor SDK's CommonDialogBuilder: a title/message dialog with a confirm and an optional cancel button.
package com.ld.sdk.ui.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ld.sdk.internal.LDCallback1;

public class CommonDialogBuilder {
    private final Activity activity;
    private String title;
    private String message;
    private String confirmText;
    private boolean showCancel;
    private LDCallback1<Boolean> callback;

    public CommonDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public CommonDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialogBuilder showCancelButton() {
        this.showCancel = true;
        return this;
    }

    public CommonDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    /** Gets true on confirm, false on cancel. */
    public CommonDialogBuilder setCallback(LDCallback1<Boolean> callback) {
        this.callback = callback;
        return this;
    }

    public Dialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText != null ? confirmText : activity.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer(true);
                            }
                        });
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer(false);
                }
            });
        }
        return builder.show();
    }

    private void answer(boolean confirmed) {
        if (callback != null) {
            callback.done(confirmed);
        }
    }
}
