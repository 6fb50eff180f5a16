package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetResponse
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The user's own account.
 */
interface AGUserApi {
    /** A verification code to the address, for the purpose named by type. */
    @POST("/api/v1/admin/app/user/sendEmailCode")
    suspend fun sendEmailCode(@Query("email") email: String, @Query("type") type: String): NetResponse
}
