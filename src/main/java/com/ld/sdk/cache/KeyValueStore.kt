/*
 * Declares the string key-value operations the cache stores implement; getString takes a timeout
 * in milliseconds and returns a non-null String.
 */
package com.ld.sdk.cache

interface KeyValueStore {
    /**
     * 设置键值对
     * @param key   键
     * @param value 值
     */
    fun putString(key: String, value: String)

    /**
     * 获取键值对
     * @param key          键
     * @param millisExpire 超时毫秒
     */
    fun getString(key: String, millisExpire: Long): String

    /**
     * 删除键
     */
    fun remove(key: String)
}
