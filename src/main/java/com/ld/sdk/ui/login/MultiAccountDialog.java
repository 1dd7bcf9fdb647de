/*
 * Shows a login dialog listing the accounts cached on the device. From it the user can log back
 * into an account with its stored token, delete an account after confirming, or switch to another
 * login method. initViews binds the views and then fills the list from UserInfoCache. Picking a
 * row runs an AUTO login through LoginManager behind a loading dialog, and the outcome is reported
 * through finishLogin. An expired token instead opens a notice dialog that can forward to the
 * other-login action through the shared click listener.
 */
package com.ld.sdk.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ld.sdk.cache.UserInfoCache;
import com.ld.sdk.core.LDUser;
import com.ld.sdk.core.UserAccountMgr;
import com.ld.sdk.core.bean.LoginInfo;
import com.ld.sdk.core.bean.LoginMode;
import com.ld.sdk.core.bean.PublicUserInfo;
import com.ld.sdk.core.login.LoginManager;
import com.ld.sdk.error.ErrorCode;
import com.ld.sdk.internal.LDCallback1;
import com.ld.sdk.internal.LDException;
import com.ld.sdk.internal.LDQueryCallback;
import com.ld.sdk.ui.adapter.AccountListAdapter;
import com.ld.sdk.ui.notice.CommonDialogBuilder;
import com.ld.sdk.ui.notice.ConfirmPopup;
import com.ld.sdk.util.DensityUtil;
import com.ld.sdk.util.DeviceUtil;
import com.ld.sdk.util.LDUtil;
import com.ld.sdk.util.LoadingUtil;
import com.ld.sdk.util.ResourceUtil;

import java.util.List;

public class MultiAccountDialog extends BaseLoginDialog {

    private TextView descText;
    private TextView otherLoginView;
    private ListView accountList;

    /**
     * Set in loginWithAccount and dismissed in its result handler, so each login attempt replaces
     * the previous reference.
     */
    private Dialog progressDialog;

    /**
     * Supplied by the caller. It receives clicks from the other-login view, the agreement text and
     * the synthetic view in performOtherLogin.
     */
    private View.OnClickListener clickListener;


    public MultiAccountDialog(Activity activity, View.OnClickListener clickListener) {
        super(activity, "ld_login_multi_account");
        // Must be stored before initViews, which wires this listener into several views.
        this.clickListener = clickListener;
        initViews();
    }

    private void initViews() {
        this.accountList = (ListView) ResourceUtil.getView(this.activity, "list_account", this.packageName);
        this.descText = (TextView) ResourceUtil.getView(this.activity, "tv_multi_account_desc", this.packageName);
        this.otherLoginView = (TextView) ResourceUtil.getView(this.activity, "tv_other_login", this.packageName);
        // Tag 11 marks this view for the shared listener, and performOtherLogin reuses the same
        // tag.
        this.otherLoginView.setTag(11);
        this.otherLoginView.setOnClickListener(this.clickListener);
        // The description's format placeholder is filled with the host app's name.
        this.descText.setText(String.format(ResourceUtil.getString(this.activity, "ld_multi_login_desc"), DeviceUtil.getAppName()));
        setupAgreement((TextView) ResourceUtil.getView(this.activity, "tv_agree", this.packageName), this.clickListener);
        ((ImageView) ResourceUtil.getView(this.activity, "iv_close", this.packageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a cancelled login: failure is reported with an empty uid and
                // token before the activity finishes.
                UserAccountMgr.getInstance().notifyLoginResult(false, "", "", "ld login cancel");
                MultiAccountDialog.this.activity.finish();
            }
        });
        loadAccounts();
    }

    private void loadAccounts() {
        final List<PublicUserInfo> list = UserInfoCache.getInstance().loadUsers();
        // With a null or empty cache no adapter is set, so the list stays empty and only the
        // other-login route remains.
        if (list != null && !list.isEmpty()) {
            final AccountListAdapter adapter = new AccountListAdapter(this.activity, list);
            this.accountList.setAdapter(adapter);
            // Row delete action: a confirm popup is anchored below the tapped view and raised by
            // 13 dp. Only a true confirmation deletes the account through LoginManager and removes
            // the row from the adapter.
            adapter.setItemClickListener(new AccountListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View v, final int position, final String userId) {
                    new ConfirmPopup(MultiAccountDialog.this.activity, new LDCallback1() {
                        public void handleResult(Boolean confirmed) {
                            if (confirmed) {
                                LoginManager.getInstance().deleteAccount(userId);
                                adapter.removeUser(position);
                            }
                        }

                        @Override
                        public void done(Object obj) {
                            handleResult((Boolean) obj);
                        }
                    }).showAsDropDown(v, 0, -DensityUtil.dip2px(MultiAccountDialog.this.activity, 13.0f));
                }
            });
            // Tapping a row logs in with the cached entry at that position. This callback does
            // nothing, and it is reached only from the expired-token dialog.
            this.accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MultiAccountDialog.this.loginWithAccount(list.get(position), new LDCallback1() {
                        public void handleResult(Boolean result) {
                        }

                        @Override
                        public void done(Object obj) {
                            handleResult((Boolean) obj);
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the cached id, token and last login type into an AUTO-mode LoginInfo, shows a loading
     * dialog and hands off to LoginManager. The callback is invoked only on the expired-token
     * path, with the button the user chose.
     */
    public void loginWithAccount(PublicUserInfo accountInfo, final LDCallback1<Boolean> callback) {
        LoginInfo loginInfo = new LoginInfo();
        this.progressDialog = LoadingUtil.showLoadingDialog(this.activity, false);
        loginInfo.loginMode = LoginMode.AUTO;
        loginInfo.uid = accountInfo.ldUserId;
        loginInfo.token = accountInfo.ldUserToken;
        loginInfo.lastLoginType = accountInfo.loginType;
        LoginManager.getInstance().login(loginInfo, new LDQueryCallback() {


            // Both done overloads route to one handler, so the result is processed the same way
            // whichever signature is called.
            @Override
            public void done(Object obj, LDException error) {
                handleLoginResult((LDUser) obj, error);
            }

            @Override
            public void done(Object obj, Object error) {
                handleLoginResult((LDUser) obj, (LDException) error);
            }

            private void handleLoginResult(LDUser user, LDException error) {
                // Dismissed before any outcome is handled, so the loading dialog never remains
                // over the expiry dialog or a finished login.
                MultiAccountDialog.this.progressDialog.dismiss();
                if (error == null) {
                    // A null error is treated as success, so user is expected to be non-null here.
                    MultiAccountDialog.this.onLoginResult(true, user.getSpaceUserId(), user.getCpToken(), "");
                } else if (error.getCode() == ErrorCode.ERROR_TOKEN.getCode()) {
                    // An ERROR_TOKEN failure is not ended right away: a toast shows the error,
                    // then a dialog offers a fresh login.
                    LDUtil.toast(error.toString());
                    MultiAccountDialog.this.showTokenExpiredDialog(error.toString(), callback);
                } else {
                    // Any other error ends the login as failed, with the error's text as the
                    // message.
                    MultiAccountDialog.this.onLoginResult(false, "", "", error.toString());
                }
            }
        });
    }

    /**
     * Whichever button is pressed, the login is first finished as failed with the original error
     * text, then callback receives the choice. Only a confirmation continues to performOtherLogin,
     * so the other-login flow starts after the failure has been reported.
     */
    private void showTokenExpiredDialog(final String message, final LDCallback1<Boolean> callback) {
        new CommonDialogBuilder(this.activity).setTitle(ResourceUtil.getString(this.activity, "ld_dialog_common_notice"))
                .setMessage(ResourceUtil.getString(this.activity, "ld_multi_login_expired_desc"))
                .showCancelButton()
                .setConfirmText(ResourceUtil.getString(this.activity, "ld_multi_login_expired_login"))
                .setCallback(new LDCallback1() {
                    public void handleResult(Boolean confirmed) {
                        MultiAccountDialog.this.finishLogin(false, "", "", message);
                        callback.done(confirmed);
                        if (confirmed) {
                            MultiAccountDialog.this.performOtherLogin();
                        }
                    }

                    @Override
                    public void done(Object obj) {
                        handleResult((Boolean) obj);
                    }
                }).show();
    }

    // Triggers the "other login" action through the shared click listener
    private void performOtherLogin() {
        // The synthetic view carries the same tag 11 and listener as the other-login link, so
        // performClick sends the listener the same click that tapping the link would.
        View view = new View(this.activity);
        view.setTag(11);
        view.setOnClickListener(this.clickListener);
        view.performClick();
    }

    /**
     * Pass-through to finishLogin used by the login handler; the expired-token path calls
     * finishLogin directly.
     */
    private void onLoginResult(boolean success, String uid, String token, String message) {
        finishLogin(success, uid, token, message);
    }
}
