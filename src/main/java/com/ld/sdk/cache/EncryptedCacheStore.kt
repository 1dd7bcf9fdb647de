/*
 * Implements the string operations by passing every key through LDNative.encrypt and handing the
 * call to EncryptedStore, while the parent class GsonCacheStore builds object storage on these
 * calls.
 */
package com.ld.sdk.cache

import com.ld.sdk.internal.LDNative
import com.ld.sdk.util.EncryptedStore

@Suppress("unused")
class EncryptedCacheStore : GsonCacheStore() {
    /**
     * 设置键值对
     * @param key   键
     * @param value 值
     */
    override fun putString(key: String, value: String) {
        // A blank key or value is dropped without notice, so storing an empty string never
        // overwrites an earlier value; use remove to clear an entry.
        if (key.isBlank() || value.isBlank()) return
        EncryptedStore.putString(LDNative.encrypt(key), value)
    }

    /**
     * 获取键值对
     * @param key          键
     * @param millisExpire 超时毫秒
     */
    override fun getString(key: String, millisExpire: Long): String {
        if (key.isBlank()) return ""
        return EncryptedStore.getString(LDNative.encrypt(key), millisExpire)
    }

    /**
     * 删除键
     */
    override fun remove(key: String) {
        EncryptedStore.remove(LDNative.encrypt(key))
    }
}
