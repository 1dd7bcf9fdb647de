// Small working replacement of the vendor SDK's JsonHolder: the one shared Gson.
package com.ld.sdk.json;

import com.google.gson.Gson;

public class JsonHolder {
    private static final JsonHolder INSTANCE = new JsonHolder();

    public final Gson gson = new Gson();

    public static JsonHolder getInstance() {
        return INSTANCE;
    }
}
