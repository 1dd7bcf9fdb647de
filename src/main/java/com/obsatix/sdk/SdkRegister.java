/*
 * Keeps SDK registrations in insertion order and silently drops any registration whose type is
 * already present, so the first one for a type wins.
 */
package com.obsatix.sdk;

import java.util.ArrayList;
import java.util.List;

public class SdkRegister {
	private List<SDKInfo> mList = new ArrayList<SDKInfo>();

	protected void registSdk(SDKInfo sdkInfo) {
		for (SDKInfo info : mList) {
			if (info.sdkType == sdkInfo.sdkType) {
				return;
			}
		}
		mList.add(sdkInfo);
	}

	public List<SDKInfo> getSdks() {
		// Returns the live list itself, so callers see later registrations and can change it.
		return mList;
	}
}
