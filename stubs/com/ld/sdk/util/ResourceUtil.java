// Small working replacement of the vendor SDK's ResourceUtil: resources looked up by name in the app's package.
package com.ld.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResourceUtil {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static View inflate(Context context, String layout, ViewGroup root) {
        return LayoutInflater.from(context).inflate(getLayoutId(context, layout), root);
    }

    public static View findView(Context context, String id, View root) {
        return root.findViewById(getId(context, id, "id"));
    }

    /** With a null parent inflates layout {@code name}; otherwise finds the child with id {@code name}. */
    public static View getViewByName(Context context, String name, View parent) {
        return parent == null ? inflate(context, name, null) : findView(context, name, parent);
    }

    public static View getView(Activity activity, String id, String packageName) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", packageName));
    }
}
