// Small working replacement of the vendor SDK's LDUtil: JSON of a list, opening a notice link, a toast.
package com.ld.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ld.sdk.LDSdk;
import com.ld.sdk.core.bean.LinkType;
import com.ld.sdk.json.JsonHolder;

import java.util.List;

public class LDUtil {
    /** With the shared Gson, so JsonHolder reads back what this writes. */
    public static String toJson(List<?> list) {
        return JsonHolder.getInstance().gson.toJson(list);
    }

    /** A URL link opens in the browser; any other type has nothing to open. */
    public static void launcherLink(Activity activity, LinkType type, String link) {
        if (type == LinkType.URL && !DensityUtil.isEmpty(link)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public static void toast(String msg) {
        Toast.makeText(LDSdk.getApp(), msg, Toast.LENGTH_SHORT).show();
    }
}
