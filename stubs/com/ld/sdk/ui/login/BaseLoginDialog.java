// Small working replacement of the vendor SDK's BaseLoginDialog: puts a login layout on the hosting activity and reports the login outcome.
package com.ld.sdk.ui.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ld.sdk.core.UserAccountMgr;
import com.ld.sdk.util.ResourceUtil;

public class BaseLoginDialog {
    protected final Activity activity;
    protected final String packageName;

    public BaseLoginDialog(Activity activity, String layoutName) {
        this.activity = activity;
        this.packageName = activity.getPackageName();
        activity.setContentView(ResourceUtil.getLayoutId(activity, layoutName));
    }

    /** The agreement text comes from the layout; a tap goes to the shared listener. */
    protected void setupAgreement(TextView agreeView, View.OnClickListener listener) {
        agreeView.setOnClickListener(listener);
    }

    /** Reports the outcome to the waiting login callback and closes the login screen. */
    protected void finishLogin(boolean success, String uid, String token, String message) {
        UserAccountMgr.getInstance().notifyLoginResult(success, uid, token, message);
        activity.finish();
    }
}
