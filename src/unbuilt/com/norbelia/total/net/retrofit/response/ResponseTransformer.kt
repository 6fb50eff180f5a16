/*
 * Builds a step that turns a stream of Response wrappers into a stream of their data:
 * ErrorResumeFunction replaces an upstream error with one built by
 * CustomException.handleException, then ResponseFunction checks each response's code and passes on
 * its data for success codes or an ApiException otherwise.
 */
package com.norbelia.total.net.retrofit.response

import P2.f_2
import P2.g_2

import T2.c_2

import V2.a_2

import Z2.h_2
import Z2.j_2

import com.norbelia.total.net.retrofit.RestApiAdapter
import com.norbelia.total.net.retrofit.exception.ApiException
import com.norbelia.total.net.retrofit.exception.CustomException

/**
 * Description:基于RxJava的Api返回数据的结果与异常处理转换器
 */
object ResponseTransformer {

    /**
     * 结果转换
     */
    fun <T> handleResult(): g_2<Response<T>, T> {
        return g_2 {
            j_2(it, ErrorResumeFunction<T>(), false)//onErrorResumeNext方法返回的是一个Observable,
                // 如果原来的Observable正常终止,则不会调用
                // .onErrorResumeNext(Function<? super Throwable, ? extends ObservableSource<? extends T>> resumeFunction)
                // 方法,如果原来的Observable onError了,则会将错误传递下去。如果不需要将错误传递下去,则需要使用此方法。
                .c(ResponseFunction())
        }

    }


    private class ErrorResumeFunction<T> : c_2<Throwable, f_2<out Response<T>>> {
        override fun apply(throwable: Throwable): f_2<out Response<T>> {
            val customException = CustomException.handleException(throwable)
            return Z2.d_2(
                a_2.b(customException)
            )
        }
    }

    private class ResponseFunction<T> : c_2<Response<T>, f_2<T>> {
        @Throws(Exception::class)
        override fun apply(tResponse: Response<T>): f_2<T> {
            val code = tResponse.code
            val message = tResponse.message
            if (RestApiAdapter.isSuccessCode(code)) {
                // A success with null data gets a plain Any() in its place, so the !! below does
                // not throw and callers typed to Any still receive a value.
                if (tResponse.data == null) {
                    tResponse.data = Any() as T
                }
                return h_2(tResponse.data!!)
            } else {
                // handlerErrorCode runs before the exception is built, so its handling of the code
                // happens even though the caller receives the ApiException, whose text reads like
                // "code=401 message=...".
                RestApiAdapter.handlerErrorCode(code)
                val apiException = ApiException(code, message, "code=$code message=$message")
                return Z2.d_2(a_2.b(apiException))
            }
        }
    }
}
