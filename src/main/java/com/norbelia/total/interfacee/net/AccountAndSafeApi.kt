package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.PhoneExistBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The account's phone and email.
 */
interface AccountAndSafeApi {
    @POST("/api/v1/admin/app/user/modifyEmail")
    suspend fun modifyEmail(@Body body: Map<String, String>): NetResponse

    @POST("/api/v1/admin/app/user/modifyPhone")
    suspend fun modifyPhone(@Body body: Map<String, String>): NetResponse

    @GET("/api/v1/admin/app/user/phoneExist")
    suspend fun checkPhoneExist(@Query("phone") phone: String): NetDataResponse<PhoneExistBean>
}
