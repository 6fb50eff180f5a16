package com.norbelia.total.net.retrofit

import android.app.Application
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.net.retrofit.interceptor.OkHttpNetworkInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Network set-up: the app and debug flag the interceptors read, and the API services on the
 * server's base URL (read on each create, so a changed setting applies to the next service).
 */
object GranaryConfig {
    lateinit var app: Application
    var isDebug = false

    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addNetworkInterceptor(OkHttpNetworkInterceptor())
            .build()
    }

    fun init(context: Application, debug: Boolean) {
        app = context
        isDebug = debug
    }

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(ServerUrlConfig.getAnguoUrl() + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
