package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.common.ApiConstant
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AGFeedBackApi {
    @POST(ApiConstant.AppApi.FEED_BACK)
    suspend fun feedBack(@Body body: Map<String, @JvmSuppressWildcards Any>): NetResponse

    /** What the device sent, each as it was posted. */
    @GET(ApiConstant.AppApi.FEED_BACK_LIST)
    suspend fun feedbackList(@Query("deviceId") deviceId: String): NetDataResponse<List<Map<String, Any>>>
}
