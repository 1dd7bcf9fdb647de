// Small working replacement of the vendor SDK's FileStrategy: where the SDK keeps its files.
package com.ld.sdk.cache.file;

import java.io.File;

public interface FileStrategy {
    File dir();
}
