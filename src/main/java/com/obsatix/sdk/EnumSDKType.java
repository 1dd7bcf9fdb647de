/*
 * Lists the SDK kinds; SdkRegister rejects a second entry with the same kind.
 */
package com.obsatix.sdk;

public enum EnumSDKType {
	Google,
	VK,
	Twitter,
	Line,
	Sina,
	Wechat,
	JPush,
	XinGe,
	HuaWei,
	Vivo,
	Oppo,
	UC,
	Tencent,
	BaiDu,
	XiaoMi,
	TTYY,
	BiLi,
	GoogleV3Pay,
}
