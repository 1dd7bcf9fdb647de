/*
 * Plain stand-in for the support service's Unity plug-in: it records each push it was handed.
 */
package com.helpshift.unityproxy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpshiftUnity {
    public static final List<Map<String, String>> sPushes = new ArrayList<Map<String, String>>();

    public static void handlePush(Context context, Map<String, String> data) {
        sPushes.add(data);
    }
}
