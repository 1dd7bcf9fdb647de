/*
 * Pairs an SDK kind with the loader that SdkManager initialises and drives.
 */
package com.obsatix.sdk;

public class SDKInfo {
	public EnumSDKType sdkType;
	public ISdkLoader sdkLoader;

	public SDKInfo(EnumSDKType type, ISdkLoader loader) {
		sdkType = type;
		sdkLoader = loader;
	}
}
