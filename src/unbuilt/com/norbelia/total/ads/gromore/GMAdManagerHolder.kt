/*
 * Sets up the GroMore mediation ad SDK, guarded by a flag so it initializes only once. `init`
 * calls `doInit`, which hands the config from `buildV2Config` to the SDK and then sets `sInit`, so
 * later calls do nothing. `buildV2Config` puts together the app id, app name, device identifier,
 * Pangle options and privacy settings. `initUnitySdkBanner` is a separate call that passes an
 * `Activity` to the SDK's banner setup.
 */
package com.norbelia.total.ads.gromore

import android.app.Activity
import android.content.Context
import android.provider.Settings
import com.norbelia.total.utils.AppUtils
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMPangleOption
import com.bytedance.msdk.api.v2.GMPrivacyConfig
import java.util.HashMap

object GMAdManagerHolder {
    /**
     * Becomes true only after `initialize` returns, so if `initialize` throws, the flag stays
     * false and a later `init` tries again.
     */
    private var sInit = false

    private fun doInit(context: Context, appId: String) {
        if (!sInit) {
            GMMediationAdSdk.initialize(context, buildV2Config(context, appId))
            sInit = true
        }
    }

    fun buildV2Config(context: Context, appId: String): GMAdConfig {
        val userInfoForSegment = GMConfigUserInfoForSegment()
        // The custom segment info and the local extras are both passed as empty maps.
        userInfoForSegment.customInfos = HashMap<String?, String?>()
        val localEx = HashMap<String, Any?>()

        // `getAndroidId(context)!!` throws `NullPointerException` when the lookup returns null, so
        // both `buildV2Config` and `init` fail in that case.
        return GMAdConfig.Builder()
            .setAppId(appId) //对应融合平台创建的应用
            .setAppName(AppUtils.getAppName(context)) //应用名称
            .setDebug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .setPublisherDid(getAndroidId(context)!!) //设置设备标识（android_id）
            .setOpenAdnTest(false) //开启gromore测试模式 正式发包改为false
            .setConfigUserInfoForSegment(userInfoForSegment)
            .setPangleOption(
                GMPangleOption.Builder()
                    .setIsPaid(false) //穿山甲是否是付费用户
                    .setTitleBarTheme(1) //穿山甲落地页主题
                    .setAllowShowNotify(true) //是否允许sdk展示通知栏提示
                    .setAllowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .setDirectDownloadNetworkType(
                        4,
                        3
                    ) //允许直接下载的网络状态集合
                    .setIsUseTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .setNeedClearTaskReset()
                    .setKeywords("")
                    .build()
            )
            .setPrivacyConfig(object : GMPrivacyConfig() {
                // The SDK is given an empty MAC address and is told it may use phone state.
                override fun getMacAddress(): String {
                    return ""
                }

                override fun isCanUsePhoneState(): Boolean {
                    return true
                }
            })
            .setLocalExtra(localEx)
            .build()
    }

    /**
     * Reads `ANDROID_ID` through the content resolver; any exception is printed and turned into a
     * null return.
     */
    fun getAndroidId(context: Context): String? {
        try {
            return Settings.System.getString(
                context.getContentResolver(),
                Settings.System.ANDROID_ID
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 初始化 GroMore 广告 sdk（只初始化一次）
     */
    fun init(context: Context, appId: String) {
        doInit(context, appId)
    }

    fun initUnitySdkBanner(activity: Activity) {
        // Does not check `sInit`, so it can be called before or without `init`.
        GMMediationAdSdk.initUnityForBanner(activity)
    }
}
