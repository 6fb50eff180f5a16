package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.bean.IntegralInfo
import com.norbelia.total.bean.IntegralRecord
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.bean.Receipt
import com.norbelia.total.common.ApiConstant.AppApi
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The signed-in user's points, the points shop, its orders and shipping addresses.
 */
interface AGIntegralApi {
    @GET(AppApi.INTEGRAL_GET_INFO)
    suspend fun getInfo(): NetDataResponse<IntegralInfo>

    @GET(AppApi.INTEGRAL_HISTORY_LIST)
    suspend fun historyList(): NetDataResponse<List<IntegralRecord>>

    @GET(AppApi.GET_ALL_APP)
    suspend fun getAllGoods(): NetDataResponse<List<Goods>>

    @GET(AppApi.APP_ORDER_GET_ALL)
    suspend fun getAllOrders(): NetDataResponse<List<GoodsOrder>>

    @GET(AppApi.RECEIPT_GET_ALL_APP)
    suspend fun getAllReceipts(): NetDataResponse<List<Receipt>>

    /** Buying VIP with points: a payment the server must confirm. */
    @POST(AppApi.CREATE_VIP_ORDER)
    suspend fun createVipOrder(): NetResponse

    @POST(AppApi.APP_ORDER_COMMIT)
    suspend fun commitOrder(@Body body: Map<String, Long>): NetResponse

    @POST(AppApi.WITHDRAW)
    suspend fun withdraw(@Body body: Map<String, Int>): NetResponse
}
