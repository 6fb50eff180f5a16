package com.norbelia.total.bean

/**
 * The API server's answer: code 20000 is success, message explains any other code.
 */
open class NetResponse(
    var code: Int = 0,
    var message: String = "",
)

class NetDataResponse<T>(val data: T) : NetResponse()

class NetPaginationResponse<T>(val data: NetListData<T>) : NetResponse()

class NetListData<T>(
    val list: List<T> = emptyList(),
    val total: Int = 0,
)
