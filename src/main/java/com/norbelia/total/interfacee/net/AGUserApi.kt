package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The user's own account.
 */
interface AGUserApi {
    /** A verification code to the address, for the purpose named by type. */
    @POST("/api/v1/admin/app/user/sendEmailCode")
    suspend fun sendEmailCode(@Query("email") email: String, @Query("type") type: String): NetResponse

    @GET("/api/v1/admin/app/user/info")
    suspend fun getUserInfo(): NetDataResponse<AGV2UserInfo>

    @POST("/api/v1/admin/app/user/changeAvatar")
    suspend fun changeAvatar(@Body body: Map<String, String>): NetResponse

    @POST("/api/v1/admin/app/user/changePassword")
    suspend fun changePassword(@Body body: Map<String, String>): NetResponse
}
