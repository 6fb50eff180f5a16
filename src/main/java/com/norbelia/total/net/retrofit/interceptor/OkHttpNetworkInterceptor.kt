package com.norbelia.total.net.retrofit.interceptor

import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AGTimeUtils

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okhttp3.internal.http.promisesBody

import okio.BufferedSource
import okio.GzipSource
import okio.buffer

import java.util.concurrent.atomic.AtomicLong

/**
 * Logs each request and its response as one combined entry under TAG, and passes on a rebuilt copy
 * of the response.
 */
class OkHttpNetworkInterceptor : Interceptor {
    companion object {
        private const val TAG = "OkHttpNetworkInterceptor"
        /**
         * Lives in the companion object, so every instance of this interceptor shares one running
         * sequence; atomic, as calls run on several threads at once.
         */
        private val sRequestId = AtomicLong()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Post-increment, so the first request logged is "0". The same id is printed on the
        // request and response halves of the entry so the two can be matched.
        val requestId = sRequestId.getAndIncrement().toString()

        val request = chain.request()


        val params = getRequestParams(request)
        val method = request.method

        val requestTime = System.currentTimeMillis()
        // 执行请求之前记录请求时间
        var response = chain.proceed(request)
        // Taken right after chain.proceed returns, so the logged duration covers only that call and not
        // the rebuilding below.
        val responseTime = System.currentTimeMillis()
        response = response.newBuilder()
            .request(request) // 设置请求
            .let {
                // The header comparison below ignores case, so "GZIP" and "gzip" both match.
                val contentEncoding: String? = response
                    .header("Content-Encoding")

                // 判断是否使用了GZIP压缩
                if ("gzip".equals(contentEncoding, true) && response.promisesBody()) {
                    // The !! throws NullPointerException out of intercept if response.body is null.
                    val source: BufferedSource = response.body!!.source()
                    val s = GzipSource(source)
                    // Content-Encoding and Content-Length are removed from the copied headers
                    // before the new body is set. Content-Type is carried over from the original
                    // response.
                    it.headers(
                        response.headers.newBuilder().removeAll("Content-Encoding").removeAll("Content-Length")
                            .build()
                    ).body(
                        RealResponseBody(
                            response.header("Content-Type"),
                            -1,
                            s.buffer()
                        )
                    )
                }
                // Runs on both branches, so responses that are not gzip are also returned as a
                // rebuilt copy.
                it.build()
            }

        // 2 * 1024 * 1024 = 2,097,152. The text logged as "response" comes from this object, not
        // from the response that is returned.
        val okHttpResponse = response.peekBody(2 * 1024 * 1024L)

        // The arguments must stay in the same order as the 14 %s placeholders. Params is null for
        // anything but a form POST and is printed as "null". Duration is in milliseconds: 1000 and
        // 1250 give 250.
        AGLogger.d(
            TAG, String.format(
                "%s%n" +
                        "--> sending request %s on %s%n" +
                        "sequence: %s%n" +
                        "requestTime: %s%n" +
                        "params: %s%n" +
                        "method: %s%n" +
                        "header: %n{%n%s}%n" +
                        "<--received response for %s%n" +
                        "sequence: %s%n" +
                        "receivedTime: %s%n" +
                        "duration: %s%n" +
                        "response: %s%n" +
                        "header: %n{%n%s}%n",

                "网络日志：",
                request.url, chain.connection(),
                requestId,
                AGTimeUtils.formatTime(requestTime, "yyyy-MM-dd HH:mm:ss SSS"),
                params,
                method,
                request.headers,
                response.request.url,
                requestId,
                AGTimeUtils.formatTime(responseTime, "yyyy-MM-dd HH:mm:ss SSS"),
                (responseTime - requestTime),
                okHttpResponse.string(),
                response.headers
            )
        )




        // The caller receives the rebuilt response, not okHttpResponse.
        return response
    }

    /**
     * Returns "key=value" pairs joined by "&", for example "a=1&b=2" with no trailing "&". Returns
     * null for non-POST methods, for bodies that are not FormBody, for an empty body, or on any
     * exception, so building the log line never makes intercept fail.
     */
    private fun getRequestParams(request: Request): String? {
        try {
            // The comparison is case-sensitive, so only the exact method string "POST" is read.
            if (request.method != "POST") return null
            val body = request.body
            if (body != null && body is FormBody) {
                val size = body.size
                if (size <= 0) return null
                val stringBuilder = StringBuilder()
                for (i in 0 until size) {
                    val key = body.name(i)
                    val value = body.value(i)
                    stringBuilder.append(key)
                    stringBuilder.append("=")
                    stringBuilder.append(value)
                    if (i < size - 1) {
                        stringBuilder.append("&")
                    }
                }
                return stringBuilder.toString()
            } else return null

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }

}
