/*
 * Adds object storage by converting objects to JSON with the shared Gson instance, leaving string
 * persistence to the subclass's putString and getString.
 */
package com.ld.sdk.cache

import com.google.gson.Gson
import com.ld.sdk.json.JsonHolder

abstract class GsonCacheStore : BaseCacheStore() {
    private val gson: Gson = JsonHolder.getInstance().gson

    /**
     * 存入对象
     * @param key   键
     * @param o     对象
     */
    override fun <T> putObject(key: String, o: T) {
        // A null object is ignored rather than stored, so putting null leaves any existing entry
        // in place.
        if (o == null) return
        val json = gson.toJson(o)
        putString(key, json)
    }

    /**
     * 获取对象
     * @param key          键
     * @param millisExpire 超时毫秒
     * @param cls          对象类型
     */
    override fun <T> getObject(
        key: String,
        millisExpire: Long,
        cls: Class<T>,
    ): T? {
        try {
            val json = getString(key, millisExpire)
            // An empty result from getString yields null, and so does any exception thrown while
            // reading or parsing, so callers cannot tell these cases apart.
            if (json.isNullOrBlank()) return null
            return gson.fromJson(json, cls)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
