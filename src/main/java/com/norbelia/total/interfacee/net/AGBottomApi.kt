package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetResponse
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Calls shared by all apps of the vendor.
 */
interface AGBottomApi {
    /** A verification code by SMS, for the purpose named by type. */
    @POST("/api/v1/admin/app/sms/send")
    suspend fun getSms(@Query("phone") phone: String, @Query("areaCode") areaCode: String, @Query("type") type: String): NetResponse
}
