/*
 * Fans Activity lifecycle, activity-result, new-intent and permission callbacks out to every
 * registered SDK loader. initSDKs must run first: it has the register fill its list, initialises
 * each loader with the activity, and collects the loaders in registration order. Until then every
 * forwarding method loops over an empty list and does nothing.
 */
package com.obsatix.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SdkManager {

	/**
	 * Loaders in registration order; every callback below visits them in this order.
	 */
	List<ISdkLoader> mList = new ArrayList<ISdkLoader>();

	private Activity mActivity;
	private SdkRegisterImpl mRegisterImpl;

	public SdkManager(Activity activity) {
		mActivity = activity;
		mRegisterImpl = new SdkRegisterImpl();
	}

	public void initSDKs() {
		// Clearing first means calling initSDKs again does not add the same loaders twice to this
		// list.
		mList.clear();
		mRegisterImpl.registSdks();
		for (SDKInfo sdkInfo : mRegisterImpl.getSdks()) {
			sdkInfo.sdkLoader.initSdk(mActivity);
			mList.add(sdkInfo.sdkLoader);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean bResult = false;
		for (ISdkLoader sdkLoader : mList) {
			boolean bRet = sdkLoader.onActivityResult(requestCode, resultCode, data);
			// The call happens before the OR, so every loader still sees the result even after one
			// has handled it; the method returns true if any loader returns true.
			bResult = bResult || bRet;
		}
		return bResult;
	}

	public void onStart() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onStart();
		}
	}

	public void onReStart() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onReStart();
		}
	}

	public void onResume() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onResume();
		}
	}

	public void onPause() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onPause();
		}
	}

	public void onStop() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onStop();
		}
	}

	public void onDestroy() {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onNewIntent(intent);
		}
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		for (ISdkLoader sdkLoader : mList) {
			sdkLoader.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
