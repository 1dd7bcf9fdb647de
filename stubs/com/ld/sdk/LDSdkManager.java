// Plain stand-in for the vendor SDK's sign-in and payment service (LDSdkManager): no server; only a test's own call sets the account, the product list or a paid charge.
package com.ld.sdk;

import android.app.Activity;

import com.ld.sdk.core.LDUser;
import com.ld.sdk.core.UserAccountMgr;
import com.ld.sdk.core.bean.LDProductInfo;
import com.ld.sdk.core.bean.LdGamePayInfo;
import com.ld.sdk.internal.LDCallback;
import com.ld.sdk.internal.LDLoginCallback;
import com.ld.sdk.internal.LDNotLoginException;
import com.ld.sdk.internal.LDPayCallback;

import java.util.ArrayList;
import java.util.List;

/** Answers at once. The signed-in account is UserAccountMgr's. */
public class LDSdkManager {
    private static final LDSdkManager INSTANCE = new LDSdkManager();

    private static String accountUid;
    private static String accountToken;
    private static final List<LDProductInfo> products = new ArrayList<>();
    private static String paidOrderId;

    public static LDSdkManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account login and silent login sign in with; a null uid: none (login fails). */
    public static void setAccount(String uid, String token) {
        accountUid = uid;
        accountToken = token;
    }

    /** Test hook: the products queryProducts answers (none by default). */
    public static void setProducts(List<LDProductInfo> list) {
        products.clear();
        if (list != null) {
            products.addAll(list);
        }
    }

    /** Test hook: charges answer paid with this order id; null: unpaid (the default). */
    public static void setPaidCharge(String orderId) {
        paidOrderId = orderId;
    }

    public void init(Activity activity, LDCallback<Boolean> callback) {
        callback.done(true, null);
    }

    public void silentLogin(Activity activity, LDLoginCallback callback) {
        login(callback);
    }

    public void showLoginView(Activity activity, LDLoginCallback callback) {
        login(callback);
    }

    private void login(LDLoginCallback callback) {
        UserAccountMgr mgr = UserAccountMgr.getInstance();
        mgr.setLoginCallback(callback);
        if (accountUid != null) {
            mgr.notifyLoginResult(true, accountUid, accountToken, "");
        } else {
            mgr.notifyLoginResult(false, "", "", "login failed: no account");
        }
    }

    public void showFloatView(Activity activity) {
    }

    public void reportCpLogin(String roleJson, LDCallback<Boolean> callback) {
        if (getLoginInfo() != null) {
            callback.done(true, null);
        } else {
            callback.done(false, new LDNotLoginException("not logged in"));
        }
    }

    public LDUser getLoginInfo() {
        return UserAccountMgr.getInstance().getUserAccount();
    }

    public void queryProducts(List<String> productIds, LDCallback<List<LDProductInfo>> callback) {
        callback.done(new ArrayList<>(products), null);
    }

    public void showChargeView(Activity activity, LdGamePayInfo payInfo, LDPayCallback callback) {
        LDUser user = getLoginInfo();
        if (user == null) {
            callback.onError(new LDNotLoginException("not logged in"));
        } else if (paidOrderId != null) {
            callback.onSuccess(user.getUid(), paidOrderId);
        } else {
            callback.onCancel();
        }
    }
}
