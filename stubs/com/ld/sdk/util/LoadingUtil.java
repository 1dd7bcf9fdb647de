// Small working replacement of the vendor SDK's LoadingUtil: a plain dialog with a spinner.
package com.ld.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class LoadingUtil {

    public static Dialog showLoadingDialog(Activity activity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
