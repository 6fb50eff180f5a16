/*
 * Base ViewModel that runs network calls in viewModelScope and sorts each reply by its numeric
 * code: 20000 goes to a success callback, and any other code goes to an error callback. By default
 * that error callback is onNetRequestErr, which writes the message into netErText.
 * launchNetRequest adds this code check on top of launchCoroutineRequest, which runs the request
 * on IO and every callback on Main. launchStreamRequest reads a server-sent-events body line by
 * line on IO, turns each data line into an SSEEvent through parseSSEData, and hands each event to
 * onEvent on Main. isSSEAuthRequired, isSSEQuotaExceeded and onSSEError interpret those events
 * afterwards.
 */
package com.norbelia.total.viewmodel.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetListData
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.utils.AGLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import toast.ToastUtils

/**
 * Subclasses reach everything through protected helpers; only netErText and app are public.
 */
open class BaseNetAndroidViewModel(val app: Application) : AndroidViewModel(app) {
    private val TAG = "BaseNetViewModel"

    /**
     * 错误的返回
     */
    protected val _netErText = MutableLiveData<String>()
    /**
     * The onNetRequestErr overloads write with .value, which LiveData only accepts on the main
     * thread; the callers in this class reach them from Main.
     */
    val netErText: LiveData<String> = _netErText

    private val mLocalTrailMap: HashMap<String, String> = HashMap()

    /**
     * 关闭异步，释放资源
     */
    protected fun clearAsyncRequest() {
        // Only the running requests are cancelled; viewModelScope stays open for later ones.
        viewModelScope.coroutineContext.cancelChildren()
    }

    /**
     * 错误的请求解析
     */
    protected open fun onNetRequestErr(msg: String) {
        _netErText.value = msg
    }

    /**
     * 错误处理
     */
    protected open fun onNetRequestErr(_code: Int, msg: String) {
        // This overload is the default errBlock of the check helpers and the default finalOp of
        // launchNetRequest; the code is dropped here, so an override is needed to react to it.
        _netErText.value = msg
    }

    protected fun <T : NetResponse> checkNetResponse(data: T): Boolean {
        // True only for 20000; any other code, 40000 included, returns false without calling an
        // error handler.
        return data.code == 20000
    }

    /**
     * 统一放回体解析逻辑
     */
    protected fun <T : NetResponse> checkNetResponse(
            data: T,
            successBlock: (T) -> Unit = {},
            errBlock: (code: Int, msg:String) -> Unit = ::onNetRequestErr
    ) {

        if (data.code == 20000) {
            successBlock(data)
        } else {
            // Example: code 40001 with message "x" goes through the default errBlock, so netErText
            // becomes "x".
            errBlock(data.code, data.message)
        }
    }

    /**
     * 统一放回体解析逻辑
     */
    protected fun <T> checkNetDataResponse(
            data: NetDataResponse<T>,
            successBlock: (T) -> Unit = {} ,
            errBlock: (code: Int, msg:String) -> Unit = ::onNetRequestErr
    ) {
        if (data.code == 20000) {
            // Only the unwrapped data field is passed on, not the envelope with its code and
            // message.
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }

    }

    /**
     * 统一放回体解析逻辑
     */
    protected fun <T> checkNetListDataResponse(
            data: NetPaginationResponse<T>,
            successBlock: (NetListData<T>) -> Unit = {},
            errBlock: (code: Int, msg: String) -> Unit = ::onNetRequestErr
    ) {

        if (data.code == 20000) {
            // The success block receives the NetListData wrapper rather than the bare items.
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    /**
     * 启动一个异步
     * 请求，处理异常，回调主线程
     */
    protected fun <T : NetResponse> launchNetRequest(
            request: suspend () -> T,
            success: (T) -> Unit = {},
            finalOp: (Int, String) -> Unit = ::onNetRequestErr
    ) {
        // A thrown exception reaches finalOp as code -9. A null exception message arrives as the
        // text "null", because toString() is called on it.
        launchCoroutineRequest(requestBlock = request, successBlock = {
            if (it.code == 20000) {
                // Runs on Main, because launchCoroutineRequest calls successBlock after returning
                // from the IO context.
                success(it)
            } else {
                AGLogger.e(
                        TAG,
                        "launchNetRequest code:${it.code} message:${it.message}"
                )
                // For code 40000 with a message, the message is also toasted before finalOp.
                if (it.code == 40000 && !it.message.isNullOrEmpty()) {
                    ToastUtils.show(it.message)
                }
                // Example: code 40000 with "expired" toasts "expired" and then, with the default
                // finalOp, sets netErText to "expired".
                finalOp(it.code, it.message)
            }
        }, errBlock = {
            it.printStackTrace()
            AGLogger.e(TAG, "launchNetRequest throwable message:${it.message}")
            finalOp(-9, it.message.toString())
        })
    }

    /**
     * 启动一个协程请求
     * 请求，处理异常，回调主线程
     */
    protected fun <T> launchCoroutineRequest(
            requestBlock: suspend () -> T,
            successBlock: (T) -> Unit = {},
            errBlock: (Throwable) -> Unit = {},
            finallyBlock: () -> Unit = {}
    ) {

        // Only requestBlock moves to IO; successBlock, errBlock and finallyBlock all run on the
        // main thread.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val resulst = withContext(Dispatchers.IO) {
                    requestBlock()
                }
                // This call sits inside the try, so an exception thrown by successBlock itself is
                // also caught below and passed to errBlock.
                successBlock(resulst)
            } catch (e: CancellationException) {
                // A cancelled request ends quietly, without errBlock.
                throw e
            } catch (err: Throwable) {
                AGLogger.w(TAG, "=====launchCoroutineRequest.err->$err")
                err.printStackTrace()
                errBlock(err)
            } finally {
                // Runs after success, after an error and after cancellation alike; because it is
                // not suspending, a cancelled coroutine still completes it.
                finallyBlock()
            }
        }
    }

    /**
     * 启动一个SSE流式请求
     * 在IO线程读取流，事件和完成回调切回主线程
     */
    protected fun launchStreamRequest(
            requestBlock: suspend () -> Response<ResponseBody>,
            onEvent: suspend (SSEEvent) -> Unit,
            onComplete: (suspend () -> Unit)? = null
    ): Job {
        // The returned Job lets a caller cancel one stream without touching other requests; the
        // loop stays on IO and each callback switches to Main.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = requestBlock()
                // For a non-2xx status the error body is read and sent once as HttpError, and
                // nothing is streamed; onComplete still runs from finally.
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.string()
                    AGLogger.e(TAG, "SSE HTTP Error: ${response.code()}, body=$errorBody")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), errorBody))
                    }
                    return@launch
                }
                val body = response.body()
                if (body == null) {
                    AGLogger.e(TAG, "SSE response body is null")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), "Empty response body"))
                    }
                    return@launch
                }
                // use closes the source on every exit, whether by end of stream, by break or by an
                // exception.
                body.source().use { source ->
                    // 每个data行之后重置事件类型
                    var eventType: String? = null
                    while (!source.exhausted()) {
                        // readUtf8Line gives null only at end of input, which also ends the loop.
                        val line = source.readUtf8Line() ?: break
                        // Lines that start with neither prefix, such as blank separators, id:
                        // lines or comments, are skipped; each data line becomes its own event.
                        if (line.startsWith("event:")) {
                            eventType = line.substringAfter("event:").trim()
                        } else if (line.startsWith("data:")) {
                            val event = parseSSEData(line.substringAfter("data:").trim(), eventType)
                            withContext(Dispatchers.Main) {
                                onEvent(event)
                            }
                            // Reading stops at Done even if more bytes follow; onEvent has already
                            // received the Done event.
                            if (event is SSEEvent.Done) {
                                break
                            }
                            eventType = null
                        }
                    }
                }
            } catch (e: CancellationException) {
                AGLogger.d(TAG, "SSE stream cancelled by user")
            } catch (e: Exception) {
                AGLogger.e(TAG, "SSE NetworkError: ${e.message}")
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onEvent(SSEEvent.NetworkError(e))
                }
            } finally {
                // NonCancellable lets onComplete run after a cancel too.
                withContext(NonCancellable + Dispatchers.Main) {
                    onComplete?.invoke()
                }
            }
        }
    }

    /**
     * 解析SSE的data内容，error事件解析为业务错误
     */
    private fun parseSSEData(data: String, eventType: String?): SSEEvent {
        // The sentinel is checked before any JSON parsing, so "[DONE]" never becomes Data.
        if (data == "[DONE]") {
            return SSEEvent.Done
        }
        if (data.isEmpty()) {
            // An empty data line still yields an event, with empty text and no JSON.
            return SSEEvent.Data("", null, eventType)
        }
        // Text that is not JSON gives a null json and is still delivered as Data carrying the raw
        // text.
        val json = try {
            JSONObject(data)
        } catch (e: Exception) {
            null
        }
        // Example: "event: error" followed by data {"type":"auth_required","message":"login"}
        // gives Error(50000, "login", "auth_required"), and isSSEAuthRequired then returns true;
        // with event type error and invalid JSON the result is plain Data instead.
        if (eventType == "error" && json != null) {
            return SSEEvent.Error(
                    json.optInt("code", 50000),
                    json.optString("message", "Unknown error"),
                    json.optString("type", "error")
            )
        }
        return SSEEvent.Data(data, json, eventType)
    }

    protected fun isSSEAuthRequired(event: SSEEvent): Boolean {
        return event is SSEEvent.Error && event.type == "auth_required"
    }

    protected fun isSSEQuotaExceeded(event: SSEEvent): Boolean {
        return event is SSEEvent.Error && event.type == "quota_exceeded"
    }

    /**
     * SSE错误处理，返回要展示的错误信息
     */
    protected open fun onSSEError(event: SSEEvent): String {
        // Data and Done reach the else branch and yield "Unknown error", so this is meant to be
        // called only with failure events.
        return when (event) {
            is SSEEvent.Error -> {
                AGLogger.e(TAG, "SSE Business Error: [${event.type}] code=${event.code}, msg=${event.message}")
                event.message
            }
            is SSEEvent.HttpError -> {
                val msg = "HTTP Error ${event.httpCode}"
                AGLogger.e(TAG, "SSE HTTP Error: $msg, body=${event.body}")
                msg
            }
            is SSEEvent.NetworkError -> {
                // localizedMessage can be null, for example for an exception created without a
                // message, so a fixed text is used instead.
                val msg = event.exception.localizedMessage ?: "Network error"
                AGLogger.e(TAG, "SSE Network Error: $msg")
                msg
            }
            else -> "Unknown error"
        }
    }

}
