/*
 * Holds network settings collected through a fluent Builder: base host, cache directory and size,
 * an error-code handler, extra interceptors, named domains and the codes that count as success.
 * The init block copies the builder's values and fills in defaults, so a config can be used
 * without calling every setter.
 */
package com.norbelia.total.net.retrofit

import okhttp3.Interceptor

class RestConfig(builder: Builder) {
    val baseHost: String?
    var cacheSize: Long
    val cacheDir: String?
    val apiCodeHandler: ApiErrorCodeHandler?
    val customInterceptors: LinkedHashSet<Interceptor?>
    val domains: HashMap<String, String?>
    val successCodes: MutableList<Int>


    class Builder {
        var baseHost: String? = null
        val successCodes = mutableListOf<Int>()
        var cacheSize: Long = 0
        var cacheDir: String? = null
        var apiCodeHandler: ApiErrorCodeHandler? = null
        // Keeps insertion order, and adding the same interceptor twice stores it once.
        val customInterceptors = LinkedHashSet<Interceptor?>()
        val domains = HashMap<String, String?>()

        fun baseHost(baseHost: String?): Builder {
            this.baseHost = baseHost
            return this
        }

        fun addSuccessCode(successCode: Int) :Builder{
            this.successCodes.add(successCode)
            return this
        }


        fun cancheSize(cacheSize: Long): Builder {
            this.cacheSize = cacheSize
            return this
        }


        fun cancheDir(cacheDir: String?): Builder {
            this.cacheDir = cacheDir
            return this
        }


        fun apiCodeHandler(apiCodeHandler: ApiErrorCodeHandler?): Builder {
            this.apiCodeHandler = apiCodeHandler
            return this
        }


        fun addInterceptors(interceptor: Interceptor): Builder {
            customInterceptors.add(interceptor)
            return this
        }


        // A repeated domain key overwrites the earlier value.
        fun addDomains(domain: String, value: String?): Builder {
            domains[domain] = value
            return this
        }


        fun build(): RestConfig {
            return RestConfig(this)
        }
    }

    /**
     * The list, set and map are taken by reference, not copied. Builder changes made after build
     * show up in the config, and the default success code is also added to the builder's own list.
     */
    init {
        baseHost = builder.baseHost
        successCodes = builder.successCodes
        cacheDir = builder.cacheDir
        cacheSize = builder.cacheSize
        apiCodeHandler = builder.apiCodeHandler
        customInterceptors = builder.customInterceptors
        domains = builder.domains
        // A zero or negative size falls back to 1024 * 1024 * 10 = 10,485,760.
        if (cacheSize <= 0) cacheSize = DEFAULT_CANCHE_SIZE.toLong()
        if(successCodes.isEmpty()){
            successCodes.add(DEFAULT_SUCCESS_CODE)
        }
    }

    companion object {
        const val DEFAULT_CANCHE_SIZE = 1024 * 1024 * 10
        const val DEFAULT_SUCCESS_CODE = 1

    }
}
