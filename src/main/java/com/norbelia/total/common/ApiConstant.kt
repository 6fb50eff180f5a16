/*
 * Holds the app's network constants: request header strings, a mutable token slot, a share link
 * and base URLs for two hosts. ApiNorbeLiaUrl and YzdzyUrl both implement BaseUrl, so a caller can
 * read a domain key and a per-environment URL from either host through one type. AppApi's
 * companion builds each endpoint path at compile time by prefixing a relative route with a shared
 * admin prefix.
 */
package com.norbelia.total.common

object ApiConstant {

    /**
     * The header is one "name:value" string, not separate name and value fields.
     */
    const val HEADER_JSON = "Content-Type:application/json"
    /**
     * This is a var rather than a const, so any code can reassign it at runtime, and every reader
     * sees the latest value.
     */
    var TOKEN = ""
    const val HEADER_NORBELIA_KEY = "apikey:YOUR_API_KEY"

    val APP_SHARE_URL = "https://cms.appvendor.example/app/share"

    /**
     * domain holds a key string, not a URL, while the other four members each give the base URL
     * for one environment.
     */
    interface BaseUrl {
        val domain: String
        val pre: String
        val online: String
        val dev: String
        val QA: String
    }

    class ApiNorbeLiaUrl : BaseUrl {
        companion object {
            const val DOMAIN = "Domain-apiAnGuo"
            const val PRE = "https://api.appvendor.example"
            const val ONLINE = "https://api.appvendor.example"
            const val DEV = "https://api.appvendor.example"
            const val QA = "https://api.appvendor.example"
        }

        override val domain: String
            get() = DOMAIN
        override val pre: String
            get() = PRE

        override val online: String
            get() = ONLINE
        override val dev: String
            get() = DEV

        /**
         * The Companion qualifier is required because this property is also named QA and shadows
         * the companion constant. An unqualified QA would make the getter call itself.
         */
        override val QA: String
            get() = Companion.QA
    }

    class YzdzyUrl : BaseUrl {

        companion object {
            const val DOMAIN = "Domain-passport"
            const val PRE = "https://www.partnersite.example"
            const val ONLINE = "https://www.partnersite.example"
            const val DEV = "https://www.partnersite.example"
            const val QA = "https://www.partnersite.example"
        }

        override val domain: String
            get() = DOMAIN
        override val pre: String
            get() = PRE

        override val online: String
            get() = ONLINE
        override val dev: String
            get() = DEV

        /**
         * The Companion qualifier is needed for the same shadowing reason as in ApiNorbeLiaUrl.
         */
        override val QA: String
            get() = Companion.QA
    }

    interface AppApi {

        companion object {
            /**
             * This path does not use baseUrl and has no leading slash. Against a base URL with a
             * path, it resolves relative to that path instead of the host root.
             */
            const val UPDATE = "api/v1/open/app/admin/update"

            /**
             * Concatenating two consts gives a compile-time constant. For example, WEATHER becomes
             * "/api/v1/admin/app/weather/query".
             */
            const val baseUrl = "/api/v1/admin/"

            // 获取天气
            const val WEATHER = baseUrl + "app/weather/query"

            // 网络配置参数
            const val NET_WORK_PARAMS = baseUrl + "app/admin/params"

            // 计次（查询）
            const val INTEGRAL_GET_INFO = baseUrl + "app/integral/getInfo"

            // 计次明细（查询）
            const val INTEGRAL_HISTORY_LIST = baseUrl + "app/integral/historyList"

            // 计次新增
            const val INTEGRAL_ADD = baseUrl + "app/integral/addIntegral"

            // 计次兑换
            const val INTEGRAL_REDUCE = baseUrl + "app/integral/reduceIntegral"

            // 计次提现
            const val WITHDRAW = baseUrl + "app/integral/withdraw"

            // 创建购买计次订单
            const val CREATE_INTEGRAL_ORDER = baseUrl + "app/order/integral/createOrder"

            // 创建购买VIP订单
            const val CREATE_VIP_ORDER = baseUrl + "app/order/vip/createOrder"

            // 创建购买广告订单
            const val CREATE_AD_ORDER = baseUrl + "app/order/vip/createAdOrder"

            // 查询订单
            const val QUERY_ORDER = baseUrl + "app/order/vip/queryOrder"

            const val GET_ALL_APP = baseUrl + "app/goods/getAllApp"

            const val RECEIPT_GET_DEFAULT = baseUrl + "app/goods/address/default"
            const val RECEIPT_ADD_UPDATE = baseUrl + "app/goods/address/addOrUpdate"
            const val RECEIPT_GET_ALL_APP = baseUrl + "app/goods/address/getAllApp"
            const val RECEIPT_DELETE = baseUrl + "app/goods/address/delete"

            /**
             * The plain order submit and the submit with a receipt are separate routes.
             */
            const val APP_ORDER_COMMIT = baseUrl + "app/goods/order/app/commitApp"
            const val APP_ORDER_COMMIT_RECEIPT = baseUrl + "app/goods/order/app/commitAppReceipt"
            const val APP_ORDER_GET_ALL = baseUrl + "app/goods/order/app/getAll"
            const val APP_ORDER_GET_INFO = baseUrl + "app/goods/order/app/queryInfo"

            const val APP_ORDER_CONFIRM_ORDER = baseUrl + "app/goods/order/confirmOrder"

            const val APP_ORDER_GET_EXPRESS = baseUrl + "app/express/getExpress"

            const val APP_ADD_QQ_WECHAT = baseUrl + "app/contact/getWechatAndQQ"

            const val QUERTY_GOODS_DETAIL = baseUrl + "app/goods/app/queryAppInfo"

            const val ALL_PACKAGE_NAME = baseUrl + "app/admin/allPackageName"

            const val FEED_BACK = baseUrl + "app/feedback/commit"
            const val FEED_BACK_LIST = baseUrl + "app/feedback/list"

            // 文件存储
            const val FILE_UPLOAD = baseUrl + "app/file/upload"
            /**
             * This route pairs with FILE_UPLOAD under the same file route prefix.
             */
            const val FILE_DELETE = baseUrl + "app/file/delete"

        }
    }

}
