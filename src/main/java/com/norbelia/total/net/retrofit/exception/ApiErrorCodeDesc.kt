/*
 * Turns a Throwable into display text: an ApiException's code is looked up in the fixed table,
 * falling back to the exception's display message; other Throwables get one generic text.
 */
package com.norbelia.total.net.retrofit.exception

import android.text.TextUtils

object ApiErrorCodeDesc {
    private val errorCode = object : HashMap<Int, String>() {
        init {
            put(-201, "登录已失效，请重新登录")
            put(-203, "登录已失效，请重新登录")
            put(-202, "登录已失效，请重新登录")
            put(-200, "登录已失效，请重新登录")
            put(-100, "登录已失效，请重新登录")
            put(70001, "apikey错误")

            put(40000, "自定义错误")
        }
    }


    /**
     * Returns the live map, so changes made by a caller also alter later getErrorMsg results.
     */
    fun getErrorCode(): HashMap<Int, String> {
        return errorCode
    }

    /**
     * 获取提示消息
     */
    fun getErrorMsg(e: Throwable?): String? {
        var msg: String?
        if (e is ApiException) {
            msg = errorCode[e.code]
            // 如果在maps中没有找到，就使用后台返回的(一般用于自定义提示)
            if (TextUtils.isEmpty(msg)) {
                msg = e.getDisplayMessage()
            }
        } else {
            e!!.printStackTrace()
            msg = "未知错误"
        }
        return msg
    }


}
