/*
 * Keeps one shared sRetrofit instance, built by init from a RestConfig, and hands out the
 * per-class objects it creates, cached by class name. init, getRequest and reset lock on the class
 * object, so they run one at a time. reset drops the instance and the cache, so the next init
 * builds anew. The stored config also answers success-code and error-code queries.
 */
package com.norbelia.total.net.retrofit

import S2.d_2
import S3.A_2
import T3.g_2
import android.text.TextUtils
import com.norbelia.total.net.retrofit.exception.ApiException
import com.norbelia.total.net.retrofit.interceptor.OkHttpNetworkInterceptor
import d3.a_2
import x3.D_2
import java.io.File
import java.util.concurrent.TimeUnit

object RestApiAdapter {

    private var sRestConfig: RestConfig? = null
    private var sRetrofit: A_2? = null
    private var mRequestMap: MutableMap<String, Any>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> getRequest(service: Class<T>): T {
        synchronized(RestApiAdapter::class.java) {
            if (sRetrofit == null) {
                throw RuntimeException("NetWorkManager 尚未初始化，使用前请调用 init(baseHost) 初始化。")
            }
            // The first request for a service stores the object from sRetrofit.b, and later
            // requests return that same object.
            return (mRequestMap!![service.name]
                ?: sRetrofit!!.b(service)!!.also { mRequestMap!![service.name] = it }) as T
        }
    }
    fun handlerErrorCode(code:Int){
        if(null!=sRestConfig&&null!=sRestConfig!!.apiCodeHandler){
            sRestConfig!!.apiCodeHandler?.handleCode(code)
        }
    }

    fun init(config: RestConfig?) {
        synchronized(RestApiAdapter::class.java) {
            // Config and cache are replaced on every call, but sRetrofit is built only when it is
            // null. A second init without reset therefore changes success codes and the error
            // handler but keeps the old host, interceptors and cache directory.
            sRestConfig = config
            mRequestMap = HashMap()
            if (sRetrofit == null) {
                a_2.g { throwable ->
                    if (throwable is d_2) {
                        val error = throwable.cause
                    }
                    val isNetWorkError = throwable is ApiException
                }

                //Cache
                var cache: x3.d_2? = null
                val cancheDir = config?.cacheDir
                // The directory, with any missing parents, is created only when a non-empty
                // cacheDir is given.
                if (!TextUtils.isEmpty(cancheDir)) {
                    val cacheFile = File(cancheDir)
                    if (!cacheFile.exists()) {
                        cacheFile.mkdirs()
                    }
                    if (null != config) {
                        cache = x3.d_2(cacheFile, config.cacheSize)
                    }
                }

                //Domains
                val domains = config?.domains
                if (domains != null && !domains.isEmpty()) {
                    for ((key, value) in domains) RetrofitUrlManager.putDomain(key, value ?: "")
                }
                val builder = RetrofitUrlManager.with(D_2.a_2())
                if (cache != null) builder.c(cache)
                // Custom interceptors go in set order, followed by OkHttpNetworkInterceptor;
                // config must be non-null here or the !! throws.
                for (interceptor in config!!.customInterceptors) builder.a(interceptor)
                builder.b(OkHttpNetworkInterceptor())

                builder.P(60, TimeUnit.SECONDS)
                builder.S(60, TimeUnit.SECONDS)
                builder.d(60, TimeUnit.SECONDS)
                builder.Q(true)
                val okClient: D_2 = D_2(builder)
                val retrofit: A_2.b_2 = A_2.b_2()
                retrofit.e(okClient)
                retrofit.c(config.baseHost)
                retrofit.a(g_2.d())
                retrofit.b(U3.a_2.c())
                sRetrofit = retrofit.d()
            }
        }
    }

    fun reset() {
        synchronized(RestApiAdapter::class.java) {
            sRetrofit = null
            mRequestMap?.clear()
            mRequestMap = null
        }
    }

    fun isSuccessCode(code:Int):Boolean{
        if(null==sRestConfig){
            // Before init only 1 counts as success. After init the config list decides, so codes
            // [0, 200] make 1 fail.
            return RestConfig.DEFAULT_SUCCESS_CODE==code
        }
        return sRestConfig!!.successCodes.contains(code)
    }
}
