// Small working replacement of the vendor SDK's DensityUtil: small checks and a dp conversion.
package com.ld.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.ld.sdk.core.LDUser;

public class DensityUtil {
    /** Whether external storage was mounted when the SDK first looked. */
    public static boolean isExternalAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the user is a signed-in account (has a uid). */
    public static boolean isEnabled(LDUser user) {
        return user != null && !isEmpty(user.getUid());
    }
}
