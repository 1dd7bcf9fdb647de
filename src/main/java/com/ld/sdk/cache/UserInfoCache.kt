/*
 * Keeps the accounts saved on this device, most recent first, both in memory and as a JSON file in
 * internal storage. loadUsers fills the memory list from the file. Each change copies the current
 * list, edits the copy and writes it back through saveUsers, and an empty list deletes the file.
 * getShareFile picks the file once and moves an earlier copy into internal storage.
 */
package com.ld.sdk.cache

import com.google.gson.reflect.TypeToken
import com.ld.sdk.cache.file.ExternalFileStrategy
import com.ld.sdk.cache.file.FileStrategy
import com.ld.sdk.cache.file.FileStrategyResolver
import com.ld.sdk.cache.file.InternalFileStrategy
import com.ld.sdk.core.LDUser
import com.ld.sdk.core.UserAccountMgr
import com.ld.sdk.core.bean.LoginInfo
import com.ld.sdk.core.bean.PublicUserInfo
import com.ld.sdk.util.DensityUtil
import com.ld.sdk.util.FileUtils
import com.ld.sdk.util.LDLog
import com.ld.sdk.util.LDUtil
import com.ld.sdk.json.JsonHolder
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic

class UserInfoCache {
    /**
     * This is the in-memory list, null until loadUsers finds a non-empty file or addUser writes a
     * list.
     */
    private var users: List<PublicUserInfo>? = null

    private fun getUsers(): List<PublicUserInfo>? {
        return users
    }

    private fun updateUsers(users: List<PublicUserInfo>?) {
        saveUsers(users, true)
    }

    fun loadUsers(): List<PublicUserInfo>? {
        val users = readUsers()
        // Only a non-empty result replaces the memory list, and it is not written back because it
        // just came from the file.
        if (!users.isNullOrEmpty()) {
            saveUsers(users, false)
        }
        return users
    }

    val storedUser: PublicUserInfo?
        get() = getUsers()?.firstOrNull { it.fromStore }

    val usersWithEmail: List<PublicUserInfo>?
        get() = getUsers()?.filter { it.hasEmail() }

    // 更新内存中的列表, 需要时同步写入文件
    private fun saveUsers(users: List<PublicUserInfo>?, writeToFile: Boolean) {
        this.users = users
        if (writeToFile) {
            // For example, removing the only user leaves an empty list, so the file is deleted
            // instead of holding an empty array.
            if (users.isNullOrEmpty()) {
                deleteUsersFile()
            } else {
                writeJson(LDUtil.toJson(users))
            }
        }
    }

    private fun writeJson(content: String?) {
        val f = getShareFile()
        try {
            FileUtils.writeString(f, content, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            LDLog.logThrowable2Local(e)
        }
    }

    private fun readUsers(): List<PublicUserInfo>? {
        val f = getShareFile()
        try {
            val json = FileUtils.readString(f, Charsets.UTF_8)
            return JsonHolder.getInstance()
                .gson
                .fromJson(
                    json,
                    object : TypeToken<List<PublicUserInfo>>() {}.type
                )
        } catch (e: Exception) { // 读取失败或内容不是合法的 JSON
            LDLog.logThrowable2Local(e)
            return null
        }
    }

    private fun deleteUsersFile() {
        FileUtils.deleteFile(getShareFile())
    }

    private fun addUser(u: PublicUserInfo) {
        // Works on a copy, so the list held in users is replaced and never changed in place; the
        // new user goes to index 0.
        val us: MutableList<PublicUserInfo> = if (getUsers() == null) {
            ArrayList<PublicUserInfo>()
        } else {
            ArrayList<PublicUserInfo>(getUsers()!!)
        }
        us.add(0, u)
        updateUsers(us)
    }

    // 切换是否快捷登录
    fun toggleFromStore(uid: String?) {
        val u = findUser(uid ?: "")
        if (u == null) return
        // Builds a fresh record that differs only in having fromStore inverted, and replaceUser
        // moves it to the front.
        val np = PublicUserInfo().apply {
            loginType = u.loginType
            ldUserId = u.ldUserId
            ldUserToken = u.ldUserToken
            nickName = u.nickName
            headPortraitUrl = u.headPortraitUrl
            password = u.password
            email = u.email
            fromStore = !u.fromStore
        }
        replaceUser(np)
    }

    /**
     * 更新用户信息
     * @param ldUid   需要更新的用户id
     * @param imgUrl  如果为null则不用更新
     * @param nickname 如果为null则不用更新
     */
    fun updateUserProfile(
        ldUid: String?,
        imgUrl: String?,
        nickname: String?
    ) {
        val u = findUser(ldUid ?: "")
        u?: return
        val nu = PublicUserInfo().apply {
            loginType = u.loginType
            ldUserId = u.ldUserId
            ldUserToken = u.ldUserToken
            // A null argument keeps the stored value, so either field can be updated alone.
            nickName = nickname ?: u.nickName
            headPortraitUrl = imgUrl ?: u.headPortraitUrl
            password = u.password
            email = u.email
            fromStore = u.fromStore
        }
        replaceUser(nu)
    }

    fun saveLogin(
        loginInfo: LoginInfo,
        user: LDUser
    ) {
        val userId = user.uid
        val u = findUser(userId ?: "")
        // The record always takes its token, nickname, avatar and email from the user who just
        // logged in, and a null avatar becomes an empty string.
        val nu = PublicUserInfo().apply {
            loginType = user.loginType
            ldUserId = user.uid
            ldUserToken = user.token
            nickName = user.nickname
            headPortraitUrl = user.headPortraitUrl ?: ""
            email = user.email
        }

        val fromStore = DensityUtil.isEnabled(UserAccountMgr.getInstance().userAccount)
        if (u == null) { // 全新用户数据
            nu.fromStore = fromStore
            // A new account keeps its password only for a user-name login with rememberPwd set;
            // otherwise the password is an empty string.
            nu.password =
                if (loginInfo.isUserNameMode && loginInfo.rememberPwd)
                    loginInfo.password
                else ""
            addUser(nu)
        } else { // 原有用户
            // For example, an existing account whose fromStore is false stays false unless
            // DensityUtil.isEnabled returns true for the current account. A user-name login stores
            // the new password only when rememberPwd is set and clears it otherwise. Other login
            // modes keep the earlier password.
            nu.fromStore = if (fromStore) true else u.fromStore
            nu.password =
                if (loginInfo.isUserNameMode) {
                    if (loginInfo.rememberPwd) loginInfo.password else ""
                } else u.password
            replaceUser(nu)
        }
    }

    private fun replaceUser(u: PublicUserInfo) {
        val us: MutableList<PublicUserInfo> =
            if (getUsers() == null) ArrayList() else ArrayList(
                getUsers()!!
            )
        // When no users are loaded nothing happens, so this path never inserts a record; any entry
        // with the same ldUserId is dropped and the record goes to index 0.
        if (us.isNotEmpty()) {
            val i =
                us.indexOfFirst { it.ldUserId == u.ldUserId }
            if (i != -1) us.removeAt(i)
            us.add(0, u)
            updateUsers(us)
        }
    }

    fun removeUser(uid: String) {
        val us: MutableList<PublicUserInfo> =
            if (getUsers() == null) ArrayList() else ArrayList(
                getUsers()!!
            )
        // Removing an unknown uid still rewrites the file with the unchanged list.
        if (us.isNotEmpty()) {
            val i =
                us.indexOfFirst { it.ldUserId == uid }
            if (i != -1) us.removeAt(i)
            updateUsers(us)
        }
    }

    /**
     * Matches on ldUserId; callers pass an empty string when the id is null.
     */
    private fun findUser(userId: String): PublicUserInfo? {
        return getUsers()?.firstOrNull { it.ldUserId == userId }
    }

    companion object {
        @Volatile
        private lateinit var instance: UserInfoCache

        @Volatile
        private lateinit var shareFile: File

        // 文件含登录令牌与记住的密码, 只存储在内部存储中; 以前存在外存中的文件先移入内部存储
        @JvmStatic
        fun getShareFile(): File {
            // The location is fixed on the first call. The earlier file comes from external
            // storage when DensityUtil.isExternalAvailable holds and from internal storage
            // otherwise, while the current file always comes from InternalFileStrategy.
            if (!::shareFile.isInitialized) {
                val strategy: FileStrategy =
                    if (DensityUtil.isExternalAvailable) ExternalFileStrategy() else InternalFileStrategy()
                val old = FileStrategyResolver(strategy).resolve()
                shareFile = FileStrategyResolver(InternalFileStrategy()).resolve()
                // The copy is made only when the internal file does not exist yet, so an existing
                // internal file is never overwritten; the old file is deleted only after a
                // successful copy, and a failure is logged.
                if (old.exists() && !shareFile.exists()) {
                    try {
                        old.copyTo(shareFile)
                        FileUtils.deleteFile(old)
                    } catch (e: IOException) {
                        LDLog.logThrowable2Local(e)
                    }
                }
            }
            return shareFile
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): UserInfoCache {
            if (!::instance.isInitialized) instance = UserInfoCache()
            return instance
        }
    }
}
