package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.common.ApiConstant
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The file store: a file's bytes kept under a key.
 */
interface AGFileApi {
    /** Answers the key the file is stored under. */
    @POST(ApiConstant.AppApi.FILE_UPLOAD)
    suspend fun upload(@Query("key") key: String, @Body file: RequestBody): NetDataResponse<String>

    @POST(ApiConstant.AppApi.FILE_DELETE)
    suspend fun delete(@Query("key") key: String): NetResponse
}
