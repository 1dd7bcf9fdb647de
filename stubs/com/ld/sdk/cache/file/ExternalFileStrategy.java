// Small working replacement of the vendor SDK's ExternalFileStrategy: the app's external files dir.
package com.ld.sdk.cache.file;

import android.content.Context;

import com.ld.sdk.LDSdk;

import java.io.File;

public class ExternalFileStrategy implements FileStrategy {
    @Override
    public File dir() {
        Context ctx = LDSdk.getApp();
        File dir = ctx.getExternalFilesDir(null);
        // null when the external storage cannot be used after all
        return dir != null ? dir : ctx.getFilesDir();
    }
}
