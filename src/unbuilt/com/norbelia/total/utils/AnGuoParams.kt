/*
 * Keeps the admin parameters fetched from the server in memory, copies their ad and payment ids
 * into MMKV, and answers which ad providers and channel switches apply. initNetworkParams starts
 * three queries, for admin params, the VIP order and integral. Each result is handled only in its
 * own callback, and any failure is only logged. Until the admin-params query succeeds,
 * getNetWorkParams is null, so the alias, params and version checks return false and the JSON
 * lookup has no text to parse. VIP status is shared through the MMKV key vip_status: saveVipStatus
 * writes it and isVip reads it.
 */
package com.norbelia.total.utils

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.ads.AnGuoAds
import com.norbelia.total.ads.GroMoreAds
import com.norbelia.total.ads.HuaWeiAds
import com.norbelia.total.ads.PangolinAds
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.IntegralInfo
import com.norbelia.total.bean.VIPInfo
import com.norbelia.total.net.retrofit.usecase.AGApiUseCase
import com.tencent.mmkv.MMKV

import disposables.DisposableBag
import functions.EmptyCallbacks
import json.JsonConverter

object AnGuoParams {


    /**
     * Set only by setParams, and null until the admin-params query succeeds.
     */
    private var anGuoAdParams: AdminParams? = null

    /**
     * True when any one of the three provider checks passes.
     */
    fun canUseAdConfig(): Boolean {
        return canUseHuawei() || canUseGroMore() || canUsePangolin()
    }

    fun canUseGroMore(): Boolean {
        return !TextUtils.isEmpty(GroMoreAds.openUnitId)
    }

    private fun isHuaWei(): Boolean {
        return "huawei" == UmUtils.getUmChannel()
    }

    /**
     * Needs all three conditions: the huawei channel, a non-empty splash unit id, and the device
     * check from DeviceUtils.
     */
    fun canUseHuawei(): Boolean {
        val empty = TextUtils.isEmpty(HuaWeiAds.splashUnitId())
        return isHuaWei() && !empty && DeviceUtils.isHuawei()
    }

    fun canUsePangolin(): Boolean {
        return !TextUtils.isEmpty(PangolinAds.pangolinAppId)
    }

    fun getNetParamsByAlias(): Boolean {
        // Matches the current channel exactly against the |-separated alias list: alias
        // "huawei|xiaomi" matches channel huawei but not hua. Null params or a null alias give
        // false.
        return getNetWorkParams()?.alias?.split("|")?.contains(UmUtils.getUmChannel()) ?: false
    }

    fun <T> getNetParamsByJson(clazz: Class<T>): T? {
        // Deserializes the server's json_params text into the requested class through
        // JsonConverter.
        val json_params = getNetWorkParams()?.json_params
        return JsonConverter().parse(json_params, clazz)
    }

    /**
     * Tests each item as a substring, not an exact match: params "abc|de" with key "b" is true
     * because "abc" contains it. Null params give false.
     */
    fun getNetParamsByParams(key: String): Boolean {
        val params = getNetWorkParams()?.params
        val items = params?.split("|")
        items?.run {
            for (item in this) {
                if (item.contains(key)) {
                    return true
                }
            }
            return false
        }

        return false
    }

    fun getNetWorkParams(): AdminParams? {
        return anGuoAdParams
    }

    /**
     * Starts the three queries one after another. Each one stores its own result, so none of them
     * depends on the outcome of another.
     */
    fun initNetworkParams() {
        queryAdminParams()
        queryVipOrder()
        queryIntegral()
    }

    /**
     * Counts as the service version only when both the version code, compared as a string, and the
     * version name equal the server's values.
     */
    fun isServiceVersion(): Boolean {
        if (getNetWorkParams() == null) return false
        val isVersionCode =
            getNetWorkParams()?.version_code == AppUtils.getVersionCode(AGBase.mContext).toString()
        val isVersionName =
            getNetWorkParams()?.version_name == AppUtils.getVersionName(AGBase.mContext)
        return isVersionCode && isVersionName
    }

    fun isVip(): Boolean {
        return MMKV.defaultMMKV().decodeBool("vip_status", false)
    }

    /**
     * Sends the device id, package name and app name, and stores the returned total_fraction
     * through IntegralUtils.
     */
    fun queryIntegral() {
        val context = AGBase.mContext
        val disposable = DisposableBag()
        val deviceId = DeviceUtils.getUniqueDeviceId(context)
        val packageName = context.packageName
        val appName = DeviceUtils.getAppName(context)
        disposable.add(
            AGApiUseCase()
                .integralInfo(deviceId, packageName, appName)
                .subscribe({ integralInfo: IntegralInfo ->
                    IntegralUtils.saveIntegral(integralInfo.total_fraction)
                }, { throwable: Throwable ->
                    AGLogger.e(
                        TAG,
                        "queryIntegral: " + throwable.message
                    )
                }, EmptyCallbacks.NO_OP_ACTION, EmptyCallbacks.noOpConsumer())
        )
    }

    /**
     * Writes the result's vip_status to MMKV through saveVipStatus. An error is only logged and
     * leaves the stored flag unchanged.
     */
    fun queryVipOrder() {
        val context = AGBase.mContext
        val disposable = DisposableBag()

        val deviceId = DeviceUtils.getUniqueDeviceId(context)
        val packageName = context.packageName
        disposable.add(
            AGApiUseCase()
                .queryOrder(deviceId, packageName)
                .subscribe(
                    { vipInfo: VIPInfo -> saveVipStatus(vipInfo.vip_status) },
                    { throwable: Throwable -> onVipOrderError(throwable) },
                    EmptyCallbacks.NO_OP_ACTION,
                    EmptyCallbacks.noOpConsumer())
        )
    }

    fun saveVipStatus(isVip: Boolean) {
        MMKV.defaultMMKV().encode("vip_status", isVip)
    }

    /**
     * Writes each ad-network, payment and terms-of-use field under its own fixed MMKV key, so the
     * values can be read from MMKV without the in-memory params.
     */
    fun setDataToMMKV(data: AdminParams) {
        MMKV.defaultMMKV().encode("pangolin_app_id", data.pangolin_app_id)
        MMKV.defaultMMKV().encode("pangolin_open_screen_id", data.pangolin_open_screen_id)
        MMKV.defaultMMKV().encode("pangolin_excitation_id", data.pangolin_excitation_id)
        MMKV.defaultMMKV().encode("pangolin_banner_id", data.pangolin_banner_id)
        MMKV.defaultMMKV().encode("pangolin_new_insert_id", data.pangolin_new_insert_id)
        MMKV.defaultMMKV().encode("pangolin_native_express_id", data.pangolin_native_express_id)
        MMKV.defaultMMKV().encode("pangolin_gro_more_express_id", data.pangolin_gro_more_express_id)
        MMKV.defaultMMKV().encode("pangolin_gro_more_banner_id", data.pangolin_gro_more_banner_id)
        MMKV.defaultMMKV().encode("pangolin_gro_more_insert_full_id", data.pangolin_gro_more_insert_full_id)
        MMKV.defaultMMKV().encode("pangolin_gro_more_open_screen_id", data.pangolin_gro_more_open_screen_id)
        MMKV.defaultMMKV().encode("pangolin_gro_more_excitation_id", data.pangolin_gro_more_excitation_id)
        MMKV.defaultMMKV().encode("huawei_app_id", data.huawei_app_id)
        MMKV.defaultMMKV().encode("huawei_open_screen_id", data.huawei_open_screen_id)
        MMKV.defaultMMKV().encode("huawei_excitation_id", data.huawei_excitation_id)
        MMKV.defaultMMKV().encode("huawei_banner_id", data.huawei_banner_id)
        MMKV.defaultMMKV().encode("huawei_insert_id", data.huawei_insert_id)
        MMKV.defaultMMKV().encode("huawei_express_id", data.huawei_express_id)

        MMKV.defaultMMKV().encode("pay_wechat_app_id", data.pay_wechat_app_id)
        MMKV.defaultMMKV().encode("pay_alipay_app_id", data.pay_alipay_app_id)


        MMKV.defaultMMKV().encode("url_user_terms_of_use", data.url_user_terms_of_use)
    }

    fun setParams(chaneladDataOne: AdminParams) {
        anGuoAdParams = chaneladDataOne
    }

    /**
     * Persists the params and then stores them in memory. Both steps finish before the ads init is
     * posted, so AnGuoAds.init runs after both.
     */
    private fun onAdminParamsReceived(application: Application, params: AdminParams) {
        setDataToMMKV(params)
        setParams(params)

        // Posting to the main looper makes AnGuoAds.init run on the main thread, whatever thread
        // delivers the result. This happens only once the user has agreed to the privacy policy.
        if (AnGuo.isAgreePrivacyPolicy()) {
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { initAnGuoAds(application) }
        }
    }

    private fun onVipOrderError(throwable: Throwable) {
        AGLogger.e(TAG, "queryVipOrder: " + throwable.message)
    }

    private fun initAnGuoAds(application: Application) {
        AnGuoAds.init(application)
    }

    /**
     * On success, passes the data to onAdminParamsReceived with AGBase.mContext as the
     * Application.
     */
    private fun queryAdminParams() {
        val context = AGBase.mContext
        val disposable = DisposableBag()
        val packageName = context.packageName
        disposable.add(
            AGApiUseCase()
                .getNetWorkParams(packageName)
                .subscribe({ data: AdminParams -> onAdminParamsReceived(context, data) }, { throwable: Throwable ->
                    AGLogger.e(
                        TAG,
                        "initNetWorkParams: " + throwable.message
                    )
                }, EmptyCallbacks.NO_OP_ACTION, EmptyCallbacks.noOpConsumer())
        )
    }

    private const val TAG = "AnGuoParams"
}
