// Small working replacement of the vendor SDK's FileStrategyResolver: the cached-accounts file in the strategy's dir.
package com.ld.sdk.cache.file;

import java.io.File;

public class FileStrategyResolver {
    private final FileStrategy strategy;

    public FileStrategyResolver(FileStrategy strategy) {
        this.strategy = strategy;
    }

    public File resolve() {
        return new File(strategy.dir(), "ldsdk_users.json");
    }
}
