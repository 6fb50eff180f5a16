package com.norbelia.total.net.retrofit.interceptor

import D3.e_2

import L3.h_2
import L3.m_2
import L3.p_2

import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AGTimeUtils

import v3.f_2

import x3.A_2
import x3.F_2
import x3.J_2
import x3.u_2

/**
 * Logs each request and its response as one combined entry under TAG, and passes on a rebuilt copy
 * of the response.
 */
class OkHttpNetworkInterceptor : A_2{
    companion object {
        private const val TAG = "OkHttpNetworkInterceptor"
        /**
         * Lives in the companion object, so every instance of this interceptor shares one running
         * sequence.
         */
        private var sRequestId = 0L
    }

    override fun intercept(chain: A_2.a_2): J_2 {
        // Post-increment, so the first request logged is "0". The same id is printed on the
        // request and response halves of the entry so the two can be matched.
        val requestId = (sRequestId++).toString()

        val request = chain.T()


        val params = getRequestParams(request)
        val method = request.h()

        val requestTime = System.currentTimeMillis()
        // 执行请求之前记录请求时间
        var response = chain.b(request)
        // Taken right after chain.b returns, so the logged duration covers only that call and not
        // the rebuilding below.
        val responseTime = System.currentTimeMillis()
        response = J_2.a_2(response)
            .q(request) // 设置请求
            .let {
                // The header comparison below ignores case, so "GZIP" and "gzip" both match.
                val contentEncoding: String? = response
                    .p("Content-Encoding")

                // 判断是否使用了GZIP压缩
                if ("gzip".equals(contentEncoding, true) && e_2.b(
                        response
                    )
                ) {
                    // The !! throws NullPointerException out of intercept if response.i() is null.
                    val source: h_2 = response.i()!!.source()
                    val s = m_2(source)
                    // Content-Encoding and Content-Length are removed from the copied headers
                    // before the new body is set. Content-Type is carried over from the original
                    // response.
                    it.j(
                        response.q().c().g("Content-Encoding").g("Content-Length")
                            .d()
                    ).b(
                        D3.h_2(
                            response.p("Content-Type"),
                            -1,
                            p_2.d(s)
                        )
                    )
                }
                // Runs on both branches, so responses that are not gzip are also returned as a
                // rebuilt copy.
                it.c()
            }

        // 2 * 1024 * 1024 = 2,097,152. The text logged as "response" comes from this object, not
        // from the response that is returned.
        val okHttpResponse = response.T(2 * 1024 * 1024L)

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
                request.k(), chain.a(),
                requestId,
                AGTimeUtils.formatTime(requestTime, "yyyy-MM-dd HH:mm:ss SSS"),
                params,
                method,
                request.f(),
                response.X().k(),
                requestId,
                AGTimeUtils.formatTime(responseTime, "yyyy-MM-dd HH:mm:ss SSS"),
                (responseTime - requestTime),
                okHttpResponse.string(),
                response.q()
            )
        )




        // The caller receives the rebuilt response, not okHttpResponse.
        return response
    }

    /**
     * Returns "key=value" pairs joined by "&", for example "a=1&b=2" with no trailing "&". Returns
     * null for non-POST methods, for bodies that are not u_2, for an empty body, or on any
     * exception, so building the log line never makes intercept fail.
     */
    private fun getRequestParams(request: F_2): String? {
        try {
            // The comparison is case-sensitive, so only the exact method string "POST" is read.
            if (request.h() != "POST") return null
            val body = request.a()
            if (body != null && body is u_2) {
                val size = body.b()
                if (size <= 0) return null
                val stringBuilder = StringBuilder()
                for (i in 0 until size) {
                    val key = body.a(i)
                    val value = body.c(i)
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
