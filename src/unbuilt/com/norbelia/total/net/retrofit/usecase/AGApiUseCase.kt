/*
 * Wraps each AGApiService endpoint in a method that gets the service from
 * RestApiAdapter.getRequest, calls the matching endpoint with the method's arguments, and applies
 * the same three steps: ResponseTransformer.handleResult, which unwraps the data and turns
 * failures and non-success codes into exceptions, then .g(e3.a_2.a()) and .d(a_2.a()). The class
 * holds no state, so its methods can be called in any order.
 */
package com.norbelia.total.net.retrofit.usecase

import P2.d_2

import Q2.a_2

import com.norbelia.total.bean.AGPackageNames
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.Express
import com.norbelia.total.bean.FreeWeather
import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.GoodsList
import com.norbelia.total.bean.GoodsOrder
import com.norbelia.total.bean.IntegralHistory
import com.norbelia.total.bean.IntegralInfo
import com.norbelia.total.bean.QQWechat
import com.norbelia.total.bean.Receipt
import com.norbelia.total.bean.VIPInfo
import com.norbelia.total.net.retrofit.RestApiAdapter
import com.norbelia.total.net.retrofit.remote.AGApiService
import com.norbelia.total.net.retrofit.response.ResponseTransformer

/**
 * Has no fields or constructor arguments, so one instance can serve every caller.
 */
class AGApiUseCase {

    /**
     * 获取API的数据实体
     */
    fun getAllPackageNames(): d_2<List<AGPackageNames>> {
        // Calls the service's getAllPackAgeNames, spelled with a capital A, with no arguments; the
        // emitted list is the response's data.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getAllPackAgeNames()
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a());
    }

    fun getDailyWeather(): d_2<FreeWeather> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getDailyWeather()
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    /**
     * With the defaults, getAllGoods(type = 2) asks for page 1 with 15 items.
     */
    fun getAllGoods(
        type: Int,
        limit: Int = 15,
        page: Int = 1
    ): d_2<List<Goods>> {
        // The service takes page, type, limit, unlike this method's type, limit, page; all three
        // are Int, so a swap would still compile and the order must be kept by hand.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getAllGoods(
                page,
                type,
                limit
            ).b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    /**
     * Forwards all sixteen arguments in this order; the declared data type is Any, so callers
     * learn only success or failure.
     */
    fun commitOrder(
        name: String,
        subName: String,
        goodsId: Int,
        price: Long,
        marketPrice: Long,
        count: Int,
        outTradeNo: String,
        createdTime: String,
        goodsIconKey: String,
        amount: Long,
        receiptName: String,
        receiptPhone: String,
        receiptArea: String,
        receiptAddress: String,
        deviceUniqueId: String,
        receiptId: Long,
    ): d_2<Any> {
        // Neighbouring arguments share types (the String receipt fields, the Long prices), so the
        // order must match the service by position.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .commitOrder(
                name,
                subName,
                goodsId,
                price,
                marketPrice,
                count,
                outTradeNo,
                createdTime,
                goodsIconKey,
                amount,
                receiptName,
                receiptPhone,
                receiptArea,
                receiptAddress,
                deviceUniqueId,
                receiptId
            ).b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    /**
     * Emits the single GoodsOrder for this id once handleResult accepts the response code.
     */
    fun getOrderInfo(id: Long): d_2<GoodsOrder> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getOrderInfo(id).b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    /**
     * The map is passed straight to the service, so its keys and value types are not checked here
     * and an empty map is forwarded unchanged.
     */
    fun getAllOrder(
        data: Map<String, Any>
    ): d_2<List<GoodsOrder>> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getAllOrder(data)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * Both codes are String, so swapping shipperCode and logisticCode would not be caught by the
     * compiler.
     */
    fun getExpress(
        shipperCode: String,
        logisticCode: String
    ): d_2<Express> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getExpress(shipperCode, logisticCode)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    fun queryOrder(
        deviceUniqueId: String,
        packageName: String
    ): d_2<VIPInfo> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .queryOrder(
                deviceUniqueId,
                packageName
            ).b(ResponseTransformer.handleResult()).g(e3.a_2.a()).d(a_2.a())
    }


    /**
     * Calls the service's createADVipOrder; the four strings go in this method's order.
     */
    fun createAdOrder(
        packageName: String,
        appName: String,
        deviceUniqueId: String,
        subject: String
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .createADVipOrder(
                packageName,
                appName,
                deviceUniqueId,
                subject
            ).b(ResponseTransformer.handleResult()).g(e3.a_2.a()).d(a_2.a())
    }

    /**
     * Calls queryGoodsDetail and emits a GoodsList rather than a single Goods.
     */
    fun getGoodsDetail(id: Long): d_2<GoodsList> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .queryGoodsDetail(id)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    fun getWechatAndQQ(packageName: String): d_2<QQWechat> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .getQQWechat(packageName)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * Adds the fixed value "android" as the second argument, so callers pass only the package
     * name.
     */
    fun getNetWorkParams(packageName: String): d_2<AdminParams> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .netWorkParams(packageName, "android")
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * Forwards eight String arguments in the same order; as all share a type, positions must match
     * the service by hand.
     */
    fun feedBack(
        packageName: String,
        content: String,
        contact: String,
        appName: String,
        model: String,
        appVersion: String,
        androidVersion: String,
        deviceUniqueId: String
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .feedBack(
                packageName,
                content,
                contact,
                appName,
                model,
                appVersion,
                androidVersion,
                deviceUniqueId
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * id defaults to -1 and is still sent as the last argument when the caller leaves it out.
     */
    fun receiptAddUpdate(
        name: String,
        deviceUniqueId: String,
        phone: String,
        address: String,
        preOccupied3: Int,
        provinceCityDistrict: String,
        id: Long = -1
    ): d_2<Receipt> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .receiptAddUpdate(
                name,
                deviceUniqueId,
                phone,
                address,
                preOccupied3,
                provinceCityDistrict,
                id
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    fun receiptGetDefault(
        deviceUniqueId: String,
    ): d_2<Receipt> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .receiptGetDefault(deviceUniqueId)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * Calls the service's commitOrderReceipt: orderId first, then the four receipt fields and
     * deviceUniqueId.
     */
    fun updateOrderReceipt(
        orderId: Long,
        receiptName: String,
        receiptPhone: String,
        receiptArea: String,
        receiptAddress: String,
        deviceUniqueId: String,
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .commitOrderReceipt(
                orderId,
                receiptName,
                receiptPhone,
                receiptArea,
                receiptAddress,
                deviceUniqueId,

                )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    /**
     * Needs both orderId and deviceUniqueId; emits Any, so only success or failure reaches the
     * caller.
     */
    fun confirmOrder(
        orderId: Long,
        deviceUniqueId: String
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .confirmOrder(orderId, deviceUniqueId)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * page has no default while limit does, so receiptGetAllApp(id, 2) asks for page 2 with 15
     * items.
     */
    fun receiptGetAllApp(
        deviceUniqueId: String,
        page: Int,
        limit: Int = 15
    ): d_2<List<Receipt>> {
        // The service takes limit, page, deviceUniqueId, the reverse of this method's order; limit
        // and page are both Int, so a swap would compile.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .receiptGetAllApp(
                limit,
                page,
                deviceUniqueId
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * A non-success code for this delete reaches the caller as an ApiException from handleResult.
     */
    fun receiptDelete(
        id: Long
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .receiptDelete(id)
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    /**
     * amount is a Double here, unlike the Long amount in commitOrder; the result is a
     * CourseSkuCodeDetail.
     */
    fun createVipOrder(
        packageName: String,
        appName: String,
        deviceUniqueId: String,
        level: String,
        type: String,
        payAppId: String,
        amount: Double,
        subject: String
    ): d_2<CourseSkuCodeDetail> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .createVipOrder(
                packageName, appName, deviceUniqueId, level, type, payAppId, amount, subject
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    // 增加用户积分
    fun integralAdd(
        userIntegral: Long,
        deviceUniqueId: String,
        subject: String,
        packageName: String,
        appName: String
    ): d_2<Any> {
        // Takes the same five arguments as integralReduce, in the same order; only the endpoint
        // differs.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .integralAdd(
                userIntegral,
                deviceUniqueId,
                subject,
                packageName,
                appName
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    // 减少用户积分
    fun integralReduce(
        userIntegral: Long,
        deviceUniqueId: String,
        subject: String,
        packageName: String,
        appName: String
    ): d_2<Any> {
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .integralReduce(
                userIntegral,
                deviceUniqueId,
                subject,
                packageName,
                appName
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }


    // 查询用户积分
    fun integralInfo(
        deviceUniqueId: String,
        packageName: String,
        appName: String
    ): d_2<IntegralInfo> {
        // Calls the service's integralRank and emits its data as IntegralInfo.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .integralRank(
                deviceUniqueId,
                packageName,
                appName
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    // 创建积分订单
    fun createIntegralOrder(
        packageName: String,
        appName: String,
        deviceUniqueId: String,
        goodsId: Long,
        type: String,
        payAppId: String,
        amount: Double,
        subject: String
    ): d_2<CourseSkuCodeDetail> {
        // Same shape as createVipOrder except that a Long goodsId stands where createVipOrder
        // passes a String level.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .createIntegralOrder(
                packageName,
                appName,
                deviceUniqueId,
                goodsId,
                type,
                payAppId,
                amount,
                subject
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }

    // 积分详情
    fun getIntegralHistoryList(
        deviceUniqueId: String,
        packageName: String,
        appName: String,
        page: Int,
        limit: Int = 15
    ): d_2<List<IntegralHistory>> {
        // Unlike receiptGetAllApp, page and limit reach the service in this method's order;
        // getIntegralHistoryList(id, pkg, app, 3) asks for page 3 with 15 entries.
        return RestApiAdapter.getRequest(AGApiService::class.java)
            .integralHistoryList(
                deviceUniqueId,
                packageName,
                appName,
                page,
                limit
            )
            .b(ResponseTransformer.handleResult())
            .g(e3.a_2.a())
            .d(a_2.a())
    }
}
