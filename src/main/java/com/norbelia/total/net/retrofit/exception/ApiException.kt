package com.norbelia.total.net.retrofit.exception

/**
 * A non-success code from the API server; displayMessage is the server's own text.
 */
class ApiException(val code: Int, private val displayMessage: String?, detail: String) : Exception(detail) {
    fun getDisplayMessage(): String? = displayMessage
}
