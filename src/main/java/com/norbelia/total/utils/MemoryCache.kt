package com.norbelia.total.utils

/**
 * Objects handed from one screen to a later result of the same process.
 */
object MemoryCache {
    private val store = HashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        store[key] = value
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? = clazz.cast(store[key])
}
