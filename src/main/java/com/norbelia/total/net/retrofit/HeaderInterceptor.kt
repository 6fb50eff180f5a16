/*
 * Rewrites the headers of every outgoing request. User-Agent becomes the system agent, or an
 * Android version and model fallback, plus the app version. App-Key becomes a daily MD5 value, and
 * a Bearer Authorization header is added when a token is set. All values are rebuilt per request,
 * so a new token applies from the next call on.
 */
package com.norbelia.total.net.retrofit

import android.os.Build
import android.text.TextUtils
import com.norbelia.total.common.ApiConstant
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.Md5Utils
import okhttp3.Interceptor
import okhttp3.Response
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

internal class HeaderInterceptor : Interceptor {

    /**
     * Hashes the yyyyMMdd local date joined with a fixed suffix, so the key stays the same all day
     * and changes with the date.
     */
    private fun createAppKey(): String {
        val sdf = SimpleDateFormat("yyyyMMdd")
        var date: String = sdf.format(Date(System.currentTimeMillis()))
        date = date + "appsite" + ".example"
        return Md5Utils.encode(date)
    }

    private fun createUserAgent(): String {
        var userAgent = System.getProperty("http.agent")
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "(Android " + Build.VERSION.RELEASE + ';' + Build.MODEL + ')'
        }
        val sb = StringBuffer()
        val length = userAgent.length
        for (i in 0 until length) {
            val c: Char = userAgent[i]
            // Keeps 0x20 to 0x7e and URL-encodes every other character on its own, so a tab (0x09)
            // becomes %09 and the header holds only printable ASCII.
            if (c.code > 0x1f && c.code < 0x7f) {
                sb.append(c)
            } else {
                sb.append(URLEncoder.encode(c.toString()))
            }
        }
        sb.append(" AppVer/" + DeviceUtils.getVersionName(GranaryConfig.app))
        if (GranaryConfig.isDebug) sb.append(" BuildType/debug")
        return sb.toString()
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken =  ApiConstant.TOKEN

        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // Removing first replaces any User-Agent or App-Key the caller set instead of sending two.
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.addHeader("User-Agent", createUserAgent())
        requestBuilder.removeHeader("App-Key")
        requestBuilder.addHeader("App-Key", createAppKey())

        requestBuilder.method(originalRequest.method, originalRequest.body)


        if (!TextUtils.isEmpty(accessToken)) {
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        }
        return chain.proceed(requestBuilder.build())

    }



}
