/*
 * Creates one PublishImpl on first use and reuses it; isPublishCn searches its channel string, so
 * "x_cn_y" counts as CN and "x" does not.
 */
package com.obsatix.publish;

public class PublishHelper {
    private static IPublishChannel sInstance;

    public static IPublishChannel getInstance() {
        if (sInstance == null) {
            sInstance = new PublishImpl();
        }
        return sInstance;
    }

    /**
     * The CN channels are the ones whose key contains "_cn".
     */
    public static boolean isPublishCn() {
        return getInstance().getPublishChannel().contains("_cn");
    }
}
