/*
 * A base ViewModel for network calls made in viewModelScope, where a response code of 20000 means
 * success and any other code or a thrown exception goes to an error callback. By default that
 * callback posts the message to netErText. launchNetRequest builds on launchCoroutineRequest: the
 * request runs on IO, and the callbacks run on Main. launchStreamRequest reads a server-sent event
 * stream line by line on IO, turns each data line into an SSEEvent with parseSSEData, and delivers
 * it on Main; onSSEError and the isSSE helpers sort those events. The check helpers apply the same
 * 20000 rule to responses already fetched, and clearAsyncRequest cancels every running request at
 * once.
 */
package com.norbelia.total.viewmodel.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetListData
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.utils.AGLogger

import kotlin.coroutines.cancellation.CancellationException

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

open class BaseNetViewModel : ViewModel() {
    private val TAG = "BaseNetViewModel"

    /**
     * Subclasses write this and the UI observes netErText; it is set through value, so writers
     * must be on the main thread, as the callbacks from launchCoroutineRequest are.
     */
    protected val _netErText = MutableLiveData<String>()
    val netErText: LiveData<String> = _netErText

    private val mLocalTrailMap = HashMap<String, String>()

    protected fun <T : NetResponse> launchNetRequest(
        request: suspend () -> T,
        success: (T) -> Unit = {},
        finalOp: (Int, String) -> Unit = this@BaseNetViewModel::onNetRequestErr
    ) {
        // Codes other than 20000 and thrown exceptions both reach finalOp. Exceptions use code
        // -9, and a null message becomes the text "null".
        launchCoroutineRequest(
            requestBlock = request,
            successBlock = { resp ->
                if (resp.code == 20000) {
                    success(resp)
                } else {
                    AGLogger.w(TAG,"launchNetRequest code:${resp.code} message:${resp.message}")
                    // A 40000 code with a message shows a toast, and finalOp is still called
                    // afterwards.
                    if (resp.code == 40000 && resp.message.isNotEmpty()) {
                        ToastUtils.show(resp.message)
                    }
                    // Example with the default finalOp: code 40001 and message "expired" gives no
                    // toast, and netErText becomes "expired".
                    finalOp(resp.code, resp.message)
                }
            },
            errBlock = { ex ->
                ex.printStackTrace()
                AGLogger.w(TAG,"launchNetRequest throwable message:${ex.message}")
                finalOp(-9, ex.message.toString())
            }
        )
    }


    /**
     * The default finalOp for launchNetRequest and the check helpers; subclasses can override it
     * to react to the code as well as the text.
     */
    protected open fun onNetRequestErr(code: Int, msg: String) {
        _netErText.value = msg
    }


    /**
     * 发起 SSE 流式请求，逐行读取并在主线程回调事件
     * @param requestBlock 返回流式响应的请求
     * @param onEvent 事件回调
     * @param onComplete 结束回调（无论成功失败）
     */
    protected fun launchStreamRequest(
        requestBlock: suspend () -> Response<ResponseBody>,
        onEvent: suspend (SSEEvent) -> Unit,
        onComplete: (suspend () -> Unit)? = null
    ): Job {
        // Reading happens on IO because the source blocks; every onEvent call switches to Main.
        // The returned Job lets a caller cancel this one stream instead of everything in
        // viewModelScope.
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = requestBlock()
                if (!response.isSuccessful) {
                    // string() consumes the error body; the same text is both logged and passed in
                    // HttpError.
                    val errorBody = response.errorBody()?.string()
                    AGLogger.w(TAG, "SSE HTTP Error: ${response.code()}, body=$errorBody")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), errorBody))
                    }
                    return@launch
                }

                val body = response.body()
                if (body == null) {
                    AGLogger.w(TAG, "SSE response body is null")
                    withContext(Dispatchers.Main) {
                        onEvent(SSEEvent.HttpError(response.code(), "Empty response body"))
                    }
                    return@launch
                }

                // use closes the source however the loop ends: exhaustion, the break on Done, or
                // an exception.
                body.source().use { source ->
                    var eventType: String? = null
                    while (!source.exhausted()) {
                        val line = source.readUtf8Line() ?: break
                        // Lines other than event: and data:, such as blank separators or id:
                        // lines, are skipped. Each data line becomes its own event; lines are not
                        // joined. Example: "event: error" then "data: {\"code\":401}" gives an
                        // Error event, and the next data line has a null type again.
                        if (line.startsWith("event:")) {
                            eventType = line.substringAfter("event:").trim()
                        } else if (line.startsWith("data:")) {
                            val event = parseSSEData(line.substringAfter("data:").trim(), eventType)
                            withContext(Dispatchers.Main) {
                                onEvent(event)
                            }
                            // Done stops reading even if lines remain; the finally block still
                            // calls onComplete.
                            if (event is SSEEvent.Done) {
                                break
                            }
                            // 每条 data 之后重置事件类型
                            eventType = null
                        }
                    }
                }
            } catch (e: CancellationException) {
                // This catch must come before the Exception catch, since CancellationException is
                // an Exception; otherwise a cancel would be delivered as a NetworkError. Here a
                // cancel sends no event, only onComplete.
                AGLogger.d(TAG, "SSE stream cancelled by user")
            } catch (e: Exception) {
                AGLogger.w(TAG, "SSE NetworkError: ${e.message}")
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    onEvent(SSEEvent.NetworkError(e))
                }
            } finally {
                // This runs after the normal end, the HTTP-error and empty-body returns, and the
                // error path alike, so onComplete follows the last event. NonCancellable lets it run
                // after a cancel too.
                withContext(NonCancellable + Dispatchers.Main) {
                    onComplete?.invoke()
                }
            }
        }
    }


    /**
     * 解析 SSE 数据
     * @param data 原始数据
     * @param eventType 事件类型（从 event: 行获取）
     */
    private fun parseSSEData(data: String, eventType: String?): SSEEvent {
        // 检查流结束标记
        if (data == "[DONE]") {
            return SSEEvent.Done
        }

        // 尝试解析 JSON
        val jsonObject = try {
            // Empty or non-JSON text gives a null object and falls through to Data with the raw
            // string. Example: "hello" gives Data("hello", null, eventType).
            if (data.isEmpty()) null else JSONObject(data)
        } catch (_: Exception) {
            null
        }

        // 错误事件
        if (eventType == "error" && jsonObject != null) {
            // Missing fields take defaults: {"message":"x"} gives Error(50000, "x", "error").
            val code = jsonObject.optInt("code", 50000)
            val message = jsonObject.optString("message", "Unknown error")
            val type = jsonObject.optString("type", "error")
            return SSEEvent.Error(code, message, type)
        }

        // 普通数据事件
        return SSEEvent.Data(data, jsonObject, eventType)
    }

    /**
     * SSE 错误处理（业务错误、HTTP错误、网络错误）
     * @param event 错误事件
     * @return 错误信息
     */
    protected open fun onSSEError(event: SSEEvent): String {
        // Data and Done fall to the else branch. Example: HttpError(500, body) returns "HTTP Error
        // 500", and the body is only logged.
        val message: String = when (event) {
            is SSEEvent.Error -> {
                // 业务错误（服务端返回的错误事件，如认证失败、配额不足等）
                AGLogger.w(TAG, "SSE Business Error: [${event.type}] code=${event.code}, msg=${event.message}")
                event.message
            }
            is SSEEvent.HttpError -> {
                // HTTP 错误（400, 500 等）
                val msg = "HTTP Error ${event.httpCode}"
                AGLogger.w(TAG, "SSE HTTP Error: $msg, body=${event.body}")
                msg
            }
            is SSEEvent.NetworkError -> {
                // 网络错误（网络断开、超时等）
                val msg = event.exception.localizedMessage ?: "Network error"
                AGLogger.w(TAG, "SSE Network Error: $msg")
                msg
            }
            else -> "Unknown error"
        }
        return message
    }

    /**
     * 检查 SSE 事件是否为认证错误
     * @param event SSE 事件
     * @return true 表示需要认证
     */
    protected fun isSSEAuthRequired(event: SSEEvent): Boolean {
        // Only Error events match, and those need an "error" event line and a JSON data line, so a
        // Data event is never treated as an auth failure whatever its event type.
        return event is SSEEvent.Error && event.type == "auth_required"
    }

    /**
     * 检查 SSE 事件是否为配额耗尽
     * @param event SSE 事件
     * @return true 表示配额不足
     */
    protected fun isSSEQuotaExceeded(event: SSEEvent): Boolean {
        return event is SSEEvent.Error && event.type == "quota_exceeded"
    }


    protected fun <T> launchCoroutineRequest(
        requestBlock: suspend () -> T, // 请求耗时操作
        successBlock: (T) -> Unit = {}, // 成功回调
        errBlock: (Throwable) -> Unit = {}, // 失败回调
        finallyBlock: () -> Unit = {} // 成功失败都会调用
    ) {
        // The coroutine starts on Main and only requestBlock moves to IO, so successBlock,
        // errBlock and finallyBlock all run on Main.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val result = withContext(Dispatchers.IO) {
                    requestBlock()
                }
                successBlock(result)
            } catch (e: CancellationException) {
                // A cancelled request ends quietly, without errBlock.
                throw e
            } catch (e: Throwable) {
                // Catching Throwable means Errors as well as Exceptions reach errBlock.
                AGLogger.e(TAG, "=====launchCoroutineRequest.err->$e")
                e.printStackTrace()
                errBlock(e)
            } finally {
                // Runs after success, after errBlock, and also after a cancel, because the rethrow
                // still passes through finally.
                finallyBlock()
            }
        }
    }


    /**
     * The same success test as launchNetRequest, but with no logging, toast or error callback.
     */
    protected fun <T : NetResponse> checkNetResponse(data: T): Boolean {
        return data.code == 20000
    }

    protected fun <T : NetResponse> checkNetResponse(
        data: T,
        successBlock: (T) -> Unit = {},
        errBlock: (Int, String) -> Unit = this::onNetRequestErr
    ) {
        if (data.code == 20000) {
            successBlock(data)
        } else {
            // Unlike launchNetRequest, a 40000 code shows no toast here.
            errBlock(data.code, data.message)
        }
    }

    /***
     * 注意 这个方法 可能导致你的2次以上的请求到同一个ViewModel 使用的协程出现混乱
     *
     */
    protected fun clearAsyncRequest() {
        // Only the running requests are cancelled; viewModelScope stays open for later ones.
        viewModelScope.coroutineContext.cancelChildren()
    }

    protected fun <T> checkNetDataResponse(
        data: NetDataResponse<T>, successBlock: (T) -> Unit = {},
        errBlock: (Int, String) -> Unit = this::onNetRequestErr
    ) {
        if (data.code == 20000) {
            // Only the payload is passed on; the code and message are dropped on success.
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    protected fun <T> checkNetListDataResponse(
        data: NetPaginationResponse<T>,
        successBlock: (NetListData<T>) -> Unit = {},
        errBlock: (Int, String) -> Unit = this::onNetRequestErr
    ) {
        if (data.code == 20000) {
            // The success callback gets the whole page wrapper, not only its items.
            successBlock(data.data)
        } else {
            errBlock(data.code, data.message)
        }
    }

    protected open fun onNetRequestErr(msg: String) {
        // Sets the same LiveData as the two-argument form, for callers that have a message but no
        // code.
        _netErText.value = msg
    }
}
