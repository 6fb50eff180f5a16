package com.norbelia.total.viewmodel.base

import org.json.JSONObject

/**
 * One event of a server-sent-events stream (launchStreamRequest).
 */
sealed class SSEEvent {
    class Data(val data: String, val json: JSONObject?, val eventType: String?) : SSEEvent()
    class Error(val code: Int, val message: String, val type: String) : SSEEvent()
    class HttpError(val httpCode: Int, val body: String?) : SSEEvent()
    class NetworkError(val exception: Exception) : SSEEvent()
    object Done : SSEEvent()
}
