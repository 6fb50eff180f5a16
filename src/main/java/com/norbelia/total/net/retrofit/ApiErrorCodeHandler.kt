package com.norbelia.total.net.retrofit

/**
 * Told about every non-success code the API server answers.
 */
fun interface ApiErrorCodeHandler {
    fun handleCode(code: Int)
}
