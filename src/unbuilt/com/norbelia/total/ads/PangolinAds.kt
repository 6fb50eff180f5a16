/*
 * Wraps the ad SDK: initPangolinId configures and starts it, and each other public method builds
 * an AdSlot, requests one kind of ad through a new native ad loader and handles that ad's
 * callbacks. Every ad id is resolved the same way: the value looked up under a fixed key is used
 * first, and when it is empty the matching field of AnGuoParams.getNetWorkParams() is used
 * instead. Feed and banner ads share bindAdListener and bindDislike, which put the rendered view
 * into the caller's FrameLayout or clear it out. Reward and full-screen methods take a doSomeThing
 * callback and use a local flag so that the callback runs at most once per request.
 */
package com.norbelia.total.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.norbelia.total.ads.splash.SplashPangolinActivity
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.ScreenUtil
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.tencent.mmkv.MMKV
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state except TAG. Each request keeps its own once-only flag in a local var, and that
 * request's listeners capture it.
 */
object PangolinAds {

    private const val TAG = "PangolinAds"

    /**
     * Starts the SDK with the app id from getPangolinAppId and returns without initializing when
     * that id is null or empty. BuildConfig_DEBUG switches the SDK's debug mode.
     */
    fun initPangolinId(
        context: Application,
        BuildConfig_DEBUG: Boolean,
    ) {
        val appID = getPangolinAppId()
        if (TextUtils.isEmpty(appID)) {
            return
        }
        val appName = AppUtils.getAppName(context)
        val umChannel = UmUtils.getUmChannel()
        // The flag obtained for ad_shield, with false as the second argument, goes straight into
        // getData as its personalized argument. A true flag therefore ends up as value 0 in the
        // data JSON.
        val b = MMKV.f().b("ad_shield", false)
        // The two builders differ only in directDownloadNetworkType: the huawei channel passes no
        // network types, and every other channel passes the six listed values.
        val build = if ("huawei" == umChannel) {
            TTAdConfig.Builder()
                .appId(appID)
                .data(getData(b))
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(BuildConfig_DEBUG)
                .directDownloadNetworkType()
                .supportMultiProcess(true)
                .build()
        } else {
            TTAdConfig.Builder()
                .appId(appID)
                .data(getData(b))
                .useTextureView(false)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(BuildConfig_DEBUG)
                .directDownloadNetworkType(4, 6, 5, 3, 2, 1)
                .supportMultiProcess(true)
                .build()
        }

        // The result is only logged. Neither callback retries or tells any caller, so success or
        // failure shows up only in the log.
        TTAdSdk.init(
            context,
            build,
            object : TTAdSdk.InitCallback {

                override fun success() {
                    AGLogger.e(TAG, "穿山甲广告初始化成功")
                }

                override fun fail(
                    code: Int,
                    msg: String?,
                ) {
                    val stringBuilder = "穿山甲广告初始化失败 " + "失败code:" + code + " 失败原因 :" + msg
                    AGLogger.e(TAG, stringBuilder)
                }
            },
        )
    }

    /**
     * Loads one feed-style express ad, sized to the screen width minus margin, and shows it inside
     * flad once it renders. A load error empties flad.
     */
    fun expressAd(
        context: Activity,
        flad: FrameLayout,
        adId: String = "",
        margin: Int = 0,
        expressHeight: Int = 0,
    ) {

        var adPangolinCodeId = MMKV.f().e("pangolin_native_express_id")
        if (TextUtils.isEmpty(adPangolinCodeId)) {
            // The let block ends in an assignment and so yields Unit, which means the run branch
            // fires only when getNetWorkParams() is null. That case returns even when the caller
            // passed a non-empty adId. A non-null params object with an empty field carries on
            // with an empty id.
            AnGuoParams.getNetWorkParams()?.let {
                adPangolinCodeId = it.pangolin_native_express_id
            } ?: run {
                AGLogger.e(TAG, "pangolin_native_express_id not set")
                return
            }
        }

        // Width in dp of the space left after margin pixels are taken off the screen width. For
        // example, a 1080 px screen at density 3 with margin 0 gives 360.
        val adWidth = ScreenUtil.px2dp(
            context,
            ScreenUtil.getScreenWidth(context) - margin,
        )
        if (adWidth <= 0) {
            return
        }

        // An expressHeight of zero means the height follows the width at a 0.8 ratio, so 360 dp
        // wide gives 288. Any other value is used as it is.
        val adHeight = if (expressHeight == 0) {
            adWidth * 0.8f
        } else {
            expressHeight.toFloat()
        }

        // A non-empty adId overrides the configured id, and adId = "" falls back to
        // adPangolinCodeId.
        val codeId = adId.takeIf {
            it.isNotEmpty()
        }.orEmpty().ifEmpty {
            adPangolinCodeId
        }

        AGLogger.e(TAG, "codeId$codeId")

        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(adWidth.toFloat(), adHeight)
            .build()

        val ttAdManager = TTAdSdk.getAdManager()
        // A new loader is created for every call. Nothing is cached between requests.
        val mTTAdNative = ttAdManager.createAdNative(context)
        // 步骤四：获取广告信息流广告并渲染广告
        mTTAdNative.loadNativeExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(
                    code: Int,
                    message: String,
                ) {
                    AGLogger.e(TAG, "onError: load error : $code, $message")
                    flad.removeAllViews()
                }

                // Only the first ad of the list is used, which matches setAdCount(1). Its view
                // reaches flad only through bindAdListener's onRenderSuccess.
                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {

                    if (ads.isEmpty()) {
                        return
                    }
                    val ad = ads[0]
                    ad.render()

                    bindAdListener(ad, flad)
                    bindDislike(ad, context, flad)
                }
            },
        )
    }

    /**
     * Loads a reward video at full screen size and shows it as soon as it loads. doSomeThing runs
     * once the SDK reports a valid reward, and when funName is non-empty a true flag is stored
     * with funName itself as the key.
     */
    fun rewardAd(
        activity: Activity,
        doSomeThing: () -> Unit = {},
        funName: String = "",
    ) {

        // Both reward callbacks share this flag. Whichever of onRewardVerify and onRewardArrived
        // first reports a valid reward triggers doSomeThing, and the other then does nothing.
        var isDo = false

        var excitationId = MMKV.f().e("pangolin_excitation_id")
        if (TextUtils.isEmpty(excitationId)) {
            AnGuoParams.getNetWorkParams()?.let {
                excitationId = it.pangolin_excitation_id
            } ?: run {
                AGLogger.e(TAG, "pangolin_excitation_id not set")
            }
        }

        val videoWidth = ScreenUtil.getScreenWidth(activity)
        val videoHeight = ScreenUtil.getScreenHeight(activity)

        val ttAdManager = TTAdSdk.getAdManager()
        ttAdManager.createAdNative(activity).loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(excitationId)
                .setExpressViewAcceptedSize(videoWidth.toFloat(), videoHeight.toFloat())
                .build(),
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(
                    code: Int,
                    message: String,
                ) {
                    AGLogger.e(TAG, "Callback --> onError: $code, $message")
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    AGLogger.e(TAG, "Callback --> onRewardVideoAdLoad")

                    ad.showRewardVideoAd(activity)
                    ad.setRewardAdInteractionListener(
                        object : TTRewardVideoAd.RewardAdInteractionListener {
                            override fun onAdShow() {}
                            override fun onAdVideoBarClick() {}
                            // Skipping only shows the VIP tips. It neither grants the reward nor
                            // changes isDo.
                            override fun onSkippedVideo() {
                                AGPayUtils.showVipTips(activity)
                            }

                            override fun onAdClose() {

                            }

                            override fun onVideoComplete() {}
                            override fun onVideoError() {}
                            override fun onRewardVerify(
                                rewardVerify: Boolean,
                                rewardAmount: Int,
                                rewardName: String?,
                                errorCode: Int,
                                errorMsg: String?,
                            ) {
                                if (rewardVerify && !isDo) {
                                    doSomeThing()
                                    if (funName.isNotEmpty()) {
                                        MMKV.f().i(funName, true) // 记录该功能已看过广告
                                    }
                                    isDo = true
                                }
                            }

                            override fun onRewardArrived(
                                isRewardValid: Boolean,
                                rewardType: Int,
                                bundle: Bundle?,
                            ) {
                                // Same rule as onRewardVerify: when a reward is valid in both
                                // callbacks, doSomeThing is still called only once.
                                if (isRewardValid && !isDo) {
                                    doSomeThing()

                                    if (funName.isNotEmpty()) {
                                        MMKV.f().i(funName, true) // 记录该功能已看过广告
                                    }
                                    isDo = true
                                }
                            }
                        },
                    )
                }

                override fun onRewardVideoCached() {
                    AGLogger.e(TAG, "Callback --> onRewardVideoCached")
                }

                // Both cached overloads only log. Showing the ad happens in onRewardVideoAdLoad.
                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                    AGLogger.e(TAG, "Callback --> onRewardVideoCached")
                }
            },
        )
    }

    /**
     * Plays a portrait full-screen video ad for the given codeId right after it loads. doSomeThing
     * is the caller's continuation: it runs on a load error, or once on the first of bar click,
     * close or video completion.
     */
    fun insertAd(
        activity: Activity,
        codeId: String,
        doSomeThing: () -> Unit = {},
    ) {

        val adSlot = AdSlot.Builder().setCodeId(codeId)
            .setExpressViewAcceptedSize(
                ScreenUtil.getScreenWidth(activity).toFloat(),
                ScreenUtil.getScreenHeight(activity).toFloat(),
            )
            .setSupportDeepLink(true)
            .setOrientation(
                1,
            ) // 期望视频的播放方向：竖屏
            .build()
        // Every interaction callback captures this flag so that doSomeThing runs at most once. For
        // example, a video that completes and is then closed calls it on completion only.
        var isDoFuc = false
        // 步骤4:请求广告，调用 Request 广告请求接口
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
            adSlot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(
                    code: Int,
                    message: String?,
                ) {
                    // A load error calls doSomeThing straight away, so the caller continues even
                    // without an ad. This path does not set isDoFuc.
                    doSomeThing()
                }

                // 视频广告加载后备缓存ok,可以调用展示的时候，回调该方法
                override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                }

                // 视频广告素材加载到内存的回调
                override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {
                    // A null ad returns without calling doSomeThing, so the caller's continuation
                    // does not run in that case.
                    if (ttFullScreenVideoAd == null) {
                        return
                    }
                    // 此方法内调用展示
                    ttFullScreenVideoAd.showFullScreenVideoAd(activity)
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        override fun onAdClose() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        override fun onVideoComplete() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        // Skipping shows the VIP tips only. doSomeThing still waits for close or
                        // completion.
                        override fun onSkippedVideo() {
                            AGPayUtils.showVipTips(activity)
                        }
                    })
                }

                // 当视频缓存后回调该方法
                override fun onFullScreenVideoCached() {
                }
            },
        )
    }

    /**
     * Sends only the personal_ads_type data to the running SDK through updateAdConfig. The rest of
     * the init config is not rebuilt here.
     */
    fun personalizedSwitch(personalized: Boolean) {
        val build = TTAdConfig.Builder()
            .data(getData(personalized))
            .build()
        TTAdSdk.updateAdConfig(build)
    }

    /**
     * Builds the SDK data string as a one-element JSON array. personalized true gives
     * [{"name":"personal_ads_type","value":"0"}], and false gives value 1. On an exception the
     * stack trace is printed and an empty string is returned.
     */
    fun getData(personalized: Boolean): String {
        val value = if (personalized) "0" else "1"
        val jsonObject: JSONObject
        try {
            val jsonArray = JSONArray()
            jsonObject = JSONObject()
            jsonObject.put("name", "personal_ads_type")
            jsonObject.put("value", value)
            jsonArray.put(jsonObject)

            return jsonArray.toString()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Same flow as expressAd, but with the banner id and loadBannerExpressAd. flad is hidden first
     * and becomes visible again only when an ad renders.
     */
    fun bannerAd(
        context: Activity,
        flad: FrameLayout,
        adId: String = "",
        margin: Int = 0,
    ) {
        flad.visibility = View.GONE
        var adPangolinBannerId = MMKV.f().e("pangolin_banner_id")
        if (TextUtils.isEmpty(adPangolinBannerId)) {
            // As in expressAd, the run branch returns only when the params object itself is null,
            // even if adId was supplied.
            AnGuoParams.getNetWorkParams()?.let {
                adPangolinBannerId = it.pangolin_banner_id
            } ?: run {
                AGLogger.e(TAG, "pangolin_banner_id not set")
                return
            }
        }

        val adWidth = ScreenUtil.px2dp(
            context,
            ScreenUtil.getScreenWidth(context) - margin,
        )
        if (adWidth <= 0) return
        // The height is fixed at a 90:360 ratio of the width, so 360 dp wide gives 90 dp.
        val adHeight = adWidth * 90 / 360

        val codeId = adId.takeIf {
            it.isNotEmpty()
        }.orEmpty().ifEmpty {
            adPangolinBannerId
        }

        AGLogger.e(TAG, "codeId$codeId")

        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(adWidth.toFloat(), adHeight.toFloat())
            .build()

        val ttAdManager = TTAdSdk.getAdManager()
        val ttAdNative = ttAdManager.createAdNative(context)
        ttAdNative.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(
                    code: Int,
                    message: String,
                ) {
                    AGLogger.e(TAG, "Callback --> onError: $code, $message")
                    flad.removeAllViews()
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                    AGLogger.e(TAG, "onNativeExpressAdLoad")
                    // An empty list returns with flad still hidden by the earlier GONE.
                    if (ads.isEmpty()) {
                        AGLogger.e(TAG, "null????")
                        return
                    }
                    val ad = ads[0]
                    ad.render()
                    bindAdListener(ad, flad)
                    bindDislike(ad, context, flad)
                }
            },
        )
    }

    /**
     * Clicks, shows and render failures are only logged. A successful render makes layout visible
     * and replaces its children with the rendered view, so at most one ad view stays in layout.
     */
    private fun bindAdListener(
        ad: TTNativeExpressAd,
        layout: FrameLayout,
    ) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(
                view: View?,
                type: Int,
            ) {
                AGLogger.e(TAG, "onAdClicked$type")
            }

            override fun onAdShow(
                view: View?,
                type: Int,
            ) {
                AGLogger.e(TAG, "onAdShow$type")
            }

            override fun onRenderFail(
                view: View?,
                msg: String?,
                code: Int,
            ) {
                AGLogger.e(TAG, "onRenderFail msg:$msg code $code")
            }

            override fun onRenderSuccess(
                view: View?,
                width: Float,
                height: Float,
            ) {
                AGLogger.e(TAG, " onRenderSuccess width:$width  height:$height ")
                layout.visibility = View.VISIBLE
                layout.removeAllViews()
                layout.addView(view)
            }
        })
    }

    /**
     * 设置广告的不喜欢
     */
    private fun bindDislike(
        ad: TTNativeExpressAd,
        activity: Activity,
        layout: FrameLayout,
    ) {
        // When the user picks a dislike reason, the ad view is removed, the VIP tips are shown and
        // layout is hidden. The enforce flag only adds a log line, and cancel only logs.
        ad.setDislikeCallback(
            activity,
            object : TTAdDislike.DislikeInteractionCallback {
                override fun onSelected(
                    i: Int,
                    value: String,
                    enforce: Boolean,
                ) {
                    AGLogger.e(TAG, "点击 $value")
                    layout.removeAllViews()
                    AGPayUtils.showVipTips(activity)
                    layout.visibility = View.GONE
                    if (enforce) {
                        AGLogger.e(TAG, "ativeExpressActivity 模版信息流 sdk强制移除View")
                    }
                }

                override fun onCancel() {
                    AGLogger.e(TAG, "点击取消")
                }

                override fun onShow() {}
            },
        )
    }

    /**
     * Same full-screen flow as the codeId overload, with the id taken from the
     * pangolin_new_insert_id lookup. Unlike a load error, a missing or empty id returns before any
     * request and never calls doSomeThing.
     */
    fun insertAd(activity: Activity, doSomeThing: () -> Unit = {}) {

        var splashCodeId = MMKV.f().e("pangolin_new_insert_id")
        if (TextUtils.isEmpty(splashCodeId)) {
            AnGuoParams.getNetWorkParams()?.let {
                splashCodeId = it.pangolin_new_insert_id
            } ?: run {
                return
            }
        }

        // Covers the case where params exist but their field is empty, which the run branch above
        // does not catch.
        if (TextUtils.isEmpty(splashCodeId)) {
            return
        }


        val builder =
            AdSlot.Builder().setCodeId(splashCodeId)
                .setExpressViewAcceptedSize(
                    ScreenUtil.getScreenWidth(activity).toFloat(),
                    ScreenUtil.getScreenHeight(activity).toFloat(),
                )
                .setSupportDeepLink(true)
                .setOrientation(
                    1,
                ) // 期望视频的播放方向：竖屏
        val adSlot = builder.build()
        // This flag is separate from the one in the other overload, so each request counts its own
        // single call of doSomeThing.
        var isDoFuc = false
        // 步骤4:请求广告，调用 Request 广告请求接口
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
            adSlot,
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(
                    code: Int,
                    message: String?,
                ) {
                    doSomeThing()
                }

                // 视频广告加载后备缓存ok,可以调用展示的时候，回调该方法
                override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                }

                // 视频广告素材加载到内存的回调
                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                    if (ad == null) {
                        return
                    }
                    // 此方法内调用展示
                    ad.showFullScreenVideoAd(activity)
                    ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        override fun onAdClose() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        override fun onVideoComplete() {
                            if (!isDoFuc) {
                                doSomeThing()
                                isDoFuc = true
                            }
                        }

                        override fun onSkippedVideo() {
                            AGPayUtils.showVipTips(activity)
                        }
                    })
                }

                // 当视频缓存后回调该方法
                override fun onFullScreenVideoCached() {
                }
            },
        )
    }

    /**
     * Returns null or an empty string when neither source has an id, and initPangolinId then skips
     * initialization.
     */
    fun getPangolinAppId(): String? {
        var adPangolinAppId = MMKV.f().e("pangolin_app_id")
        if (TextUtils.isEmpty(adPangolinAppId)) {
            AnGuoParams.getNetWorkParams()?.let {
                adPangolinAppId = it.pangolin_app_id
            }
        }
        return adPangolinAppId
    }

    /**
     * The unchecked cast lets callers treat the splash screen as a plain Activity class.
     */
    fun splashActivity(): Class<Activity> {
        return SplashPangolinActivity::class.java as Class<Activity>
    }

    /**
     * Resolves the open-screen id the same way as the other ids but never returns early. A missing
     * params object is only logged, and the result may be null or empty.
     */
    fun splashUnitId(): String? {
        var splashCodeId = MMKV.f().e("pangolin_open_screen_id")
        if (TextUtils.isEmpty(splashCodeId)) {
            AnGuoParams.getNetWorkParams()?.let {
                splashCodeId = it.pangolin_open_screen_id
            } ?: run {
                AGLogger.e(TAG, "pangolin_open_screen_id not set")
            }
        }
        return splashCodeId
    }
}
