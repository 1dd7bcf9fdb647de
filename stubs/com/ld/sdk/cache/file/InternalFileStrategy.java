// Small working replacement of the vendor SDK's InternalFileStrategy: the app's internal files dir.
package com.ld.sdk.cache.file;

import com.ld.sdk.LDSdk;

import java.io.File;

public class InternalFileStrategy implements FileStrategy {
    @Override
    public File dir() {
        return LDSdk.getApp().getFilesDir();
    }
}
