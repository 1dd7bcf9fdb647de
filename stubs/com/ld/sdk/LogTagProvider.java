// Small working replacement of the vendor SDK's LogTagProvider: the logcat tag of LDLog.
package com.ld.sdk;

public class LogTagProvider {
    public static String tag() {
        return "LDSdk";
    }
}
