/*
 * Keeps small SDK interface and session flags in one private preferences file named
 * ldsdk_pref_file. Each property reads or writes its own fixed key directly through
 * SharedPrefsHelper, with no copy held in memory.
 */
package com.ld.sdk.cache

import android.content.Context
import com.ld.sdk.LDSdk
import com.ld.sdk.util.SharedPrefsHelper

object SdkPreferences {
    /**
     * LDSdk.getApp() must already return a usable context when this object is first touched,
     * because the helper is built while the object initializes.
     */
    private val prefs: SharedPrefsHelper =
        SharedPrefsHelper.getInstance(
            LDSdk.getApp(),
            "ldsdk_pref_file",
            Context.MODE_PRIVATE
        )

    val invisibleUserList: String
        get() = prefs.getString("KEY_INVISIBLE_USER_LIST")

    fun setInvisibleUserList(value: String) {
        prefs.putString("KEY_INVISIBLE_USER_LIST", value)
    }

    var flyingBallX: Int
        get() = prefs.getInt("flying_ball_index_x")
        set(value) {
            prefs.putInt("flying_ball_index_x", value)
        }

    var flyingBallY: Int
        get() = prefs.getInt("flying_ball_index_y")
        set(value) {
            prefs.putInt("flying_ball_index_y", value)
        }

    fun getCenterIconClicked(): Boolean {
        return prefs.getBoolean("KEY_CLICKED_CENTER_ICON", false)
    }

    fun setCenterIconClicked(value: Boolean) {
        prefs.putBoolean("KEY_CLICKED_CENTER_ICON", value)
    }

    fun setLogout(value: Boolean) {
        prefs.putBoolean("KEY_LOGOUT_STATUS", value)
    }

    fun getLogout(): Boolean {
        return prefs.getBoolean("KEY_LOGOUT_STATUS", false)
    }
}
