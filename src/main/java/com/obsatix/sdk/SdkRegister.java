package com.obsatix.sdk;

import java.util.ArrayList;
import java.util.List;

public class SdkRegister {
	private List<SDKInfo> mList = new ArrayList<SDKInfo>();

	protected void registSdk(SDKInfo sdkInfo) {
		if (!mList.contains(sdkInfo.sdkType)) {
			mList.add(sdkInfo);
		}
	}

	public List<SDKInfo> getSdks() {
		return mList;
	}
}
