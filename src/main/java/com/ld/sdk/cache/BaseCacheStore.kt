/*
 * Defines object storage on top of the KeyValueStore string operations and hands out one shared
 * default store, created lazily as an EncryptedCacheStore.
 */
package com.ld.sdk.cache

import kotlin.jvm.JvmStatic

abstract class BaseCacheStore : KeyValueStore {
    /**
     * 存入对象
     * @param key   键
     * @param o     对象
     */
    abstract fun <T> putObject(key: String, o: T)

    /**
     * 获取对象
     * @param key          键
     * @param millisExpire 超时毫秒
     * @param cls          对象类型
     */
    abstract fun <T> getObject(
        key: String,
        millisExpire: Long,
        cls: Class<T>,
    ): T?

    companion object {
        @Volatile
        private var instance: BaseCacheStore? = null

        /**
         * 获得默认的缓存存储器
         */
        @JvmStatic
        fun getInstance(): BaseCacheStore =
            instance ?: synchronized(BaseCacheStore::class.java) {
                // This is checked again under the class lock so that concurrent first callers
                // create only one store; the volatile field lets the unlocked fast path see the
                // result.
                instance ?: EncryptedCacheStore()
                    .apply { instance = this }
            }
    }
}
