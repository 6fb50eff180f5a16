/*
 * Loads and shows ads from the imported msdk mediation SDK: banner and native express ads go into
 * a caller's FrameLayout, while interstitial, rewarded and splash ads play over an Activity. Each
 * load method reads an ad unit id from MMKV under a fixed key and falls back to AnGuoParams
 * network params when that value is empty. It then builds a manager whose callbacks refer back to
 * that manager, and starts loading. Ads are shown from the load or cache callbacks. Closing,
 * disliking or skipping an ad routes to AGPayUtils.showVipTips. The full-screen listeners run the
 * caller's doSomeThing at most once per listener instance.
 */
package com.norbelia.total.ads

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.norbelia.total.ResourceIds
import com.norbelia.total.ads.gromore.AdBannerManager
import com.norbelia.total.ads.gromore.AdFeedManager
import com.norbelia.total.ads.gromore.AdInterstitialFullManager
import com.norbelia.total.ads.gromore.AdRewardManager
import com.norbelia.total.ads.gromore.AdSplashManager
import com.norbelia.total.ads.gromore.GMAdManagerHolder
import com.norbelia.total.ads.splash.SplashGroMoreActivity
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.ScreenUtil
import com.norbelia.total.utils.pay.AGPayUtils
import com.bytedance.msdk.adapter.util.Logger
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.tencent.mmkv.MMKV

/**
 * Keeps no mutable state of its own. Each load method builds its own manager and listeners, so
 * separate calls share nothing through this object.
 */
object GroMoreAds {

    private const val TAG = "GroMoreAds"

    /**
     * Stored as the tag of the inflated template view. It pairs the inner container that receives
     * the rendered ad with the close button.
     */
    private class ExpressAdViewHolder {
        /**
         * Banner信息流容器
         */
        lateinit var mAdContainerView: FrameLayout

        /**
         * dislike 布局
         */
        lateinit var ivClose: ImageView
    }

    /**
     * Inflates the template, wires either the SDK dislike dialog or the local close button, sets
     * the express and video listeners, then calls render. The ad's own view is placed into the
     * inner container only in onRenderSuccess, so the returned wrapper stays empty until rendering
     * succeeds. The result is null only when inflation throws. A later exception still returns the
     * inflated view.
     */
    private fun getExpressAdView(
        flAd: FrameLayout,
        ad: GMNativeAd,
        activity: Activity,
        i: Int = 0,
    ): View? {
        // Stays null if inflation throws, and showAd then adds nothing.
        var result: View? = null
        try {
            // inflate 模板布局
            result = LayoutInflater.from(
                activity,
            ).inflate(ResourceIds.layout.listitem_ad_native_express, flAd, false)
            val adViewHolder = ExpressAdViewHolder()
            adViewHolder.mAdContainerView =
                result.findViewById(ResourceIds.id.iv_listitem_express)
            adViewHolder.ivClose = result.findViewById(ResourceIds.id.iv_close)
            result.tag = adViewHolder
            //设置dislike弹窗
            if (ad.hasDislike()) {
                adViewHolder.ivClose.setVisibility(View.GONE)
                ad.setDislikeCallback(activity, object : GMDislikeCallback {
                    override fun onCancel() {
                        AGLogger.e(TAG, "dislike 点击了取消")
                        Log.d(TAG, "dislike 点击了取消")
                    }

                    override fun onSelected(enforce: Int, value: String?) {
                        AGLogger.e(
                            TAG,
                            "点击 $value",
                        )
                        // Choosing a dislike reason clears the whole outer container, not just
                        // this template, then shows the VIP prompt.
                        flAd.removeAllViews()
                        AGPayUtils.showVipTips(activity)
                    }

                    override fun onRefuse() {}

                    override fun onShow() {}
                })
            } else {
                // Without SDK dislike, the visible close button does the same clearing and VIP
                // prompt as a dislike selection.
                adViewHolder.ivClose.setVisibility(View.VISIBLE)
                adViewHolder.ivClose.setOnClickListener {
                    flAd.removeAllViews()
                    AGPayUtils.showVipTips(activity)
                }
            }
            ad.setNativeAdListener(object : GMNativeExpressAdListener {
                override fun onAdClick() {
                    Log.d(TAG, "onAdClick")
                    AGLogger.e(TAG, "模板广告被点击")
                }

                override fun onAdShow() {
                    Log.d(TAG, "onAdShow")
                    AGLogger.e(TAG, "模板广告show")
                }

                override fun onRenderFail(view: View, msg: String, code: Int) {
                    AGLogger.e(
                        TAG,
                        "模板广告渲染失败" +
                            "code=" + code + ",msg=" + msg
                    )
                    Log.d(TAG, "onRenderFail" + "   code=" + code + ",msg=" + msg)
                }

                override fun onRenderSuccess(width: Float, height: Float) {
                    Log.d(TAG, "onRenderSuccess")
                    AGLogger.e(
                        TAG,
                        "模板广告渲染成功:width=" + width + ",height=" + height
                    )
                    if (adViewHolder.mAdContainerView != null) {
                        val expressView = ad.expressView
                        val widthDp: Int
                        val heightDp: Int
                        // A width of -1 with a height of -2 means a half-screen ad that fills the
                        // width and wraps its height. Any other size is treated as dp. Despite
                        // their dp names, widthDp and heightDp then hold pixel values from dp2px.
                        if (width == -1f && height == -2f) {
                            //半全屏广告
                            widthDp = FrameLayout.LayoutParams.MATCH_PARENT
                            heightDp = FrameLayout.LayoutParams.WRAP_CONTENT
                        } else {
                            // The float sizes are truncated before conversion, so a reported width
                            // of 320.7 converts as 320.
                            widthDp = ScreenUtil.dp2px(width.toInt())
                            heightDp = ScreenUtil.dp2px(height.toInt())
                        }
                        if (expressView != null) {
                            // A view may have only one parent, and addView on an attached view
                            // throws IllegalStateException, so the express view is detached first.
                            ScreenUtil.removeFromParent(expressView)
                            val layoutParams =
                                FrameLayout.LayoutParams(
                                    widthDp,
                                    heightDp
                                )
                            // Clearing first keeps a single rendered child if a render success is
                            // reported more than once.
                            adViewHolder.mAdContainerView.removeAllViews()
                            adViewHolder.mAdContainerView.addView(expressView, layoutParams)
                        }
                    }
                }
            })
            //视频监听
            ad.setVideoListener(object : GMVideoListener {
                override fun onVideoCompleted() {
                    AGLogger.e(TAG, "模板播放完成")
                    Log.d(TAG, "onVideoCompleted")
                }

                override fun onVideoError(adError: AdError) {
                    AGLogger.e(TAG, "模板广告视频播放出错")
                    Log.d(TAG, "onVideoError")
                }

                override fun onVideoPause() {
                    AGLogger.e(TAG, "模板广告视频暂停")
                    Log.d(TAG, "onVideoPause")
                }

                override fun onVideoResume() {
                    AGLogger.e(TAG, "模板广告视频继续播放")
                    Log.d(TAG, "onVideoResume")
                }

                override fun onVideoStart() {
                    AGLogger.e(TAG, "模板广告视频开始播放")
                    Log.d(TAG, "onVideoStart")
                }
            })

            // Called last, after every listener is set, so the render callbacks find them in
            // place.
            ad.render()
        } catch (e: java.lang.Exception) {
            // Errors are only printed, and whatever was inflated is still returned.
            e.printStackTrace()
        }
        return result
    }

    /**
     * 展示信息流广告
     */
    private fun showAd(ad: GMNativeAd, flAd: FrameLayout, activity: Activity, i: Int = 0) {
        // Adds the wrapper to flAd without clearing it. The creative appears inside the wrapper
        // only once rendering succeeds.
        val expressView = getExpressAdView(flAd, ad, activity, i)
        if (expressView != null) {
            flAd.addView(expressView)
        }
    }

    /**
     * A null manager logs and returns before the container is touched. Otherwise the container is
     * cleared first, so a missing banner view leaves it empty.
     */
    fun showBannerAd(bannerManager: AdBannerManager?, flAd: FrameLayout) {
        if (bannerManager == null) {
            AGLogger.e(TAG, "请先加载广告")
            return
        }
        flAd.removeAllViews()

        // getBannerAd is called again on the next line, and the !! there relies on it still
        // returning the same non-null ad.
        if (bannerManager.getBannerAd() == null) return
        val bannerView = bannerManager.getBannerAd()!!.getBannerView()
            if (bannerView == null) {
                //todo 添加banner失败.建议切换到其他广告渠道
                AGLogger.e(TAG, "请重新加载广告")
                return
            }
        // Show info is printed before the view is attached, and only when a banner view exists.
        bannerManager.printShowAdInfo()
        //添加bannerContainer到自己的banner中
        flAd.addView(bannerView)
    }

    /**
     * 请求轮播广告
     */
    fun bannerAd(activity: Activity, flAd: FrameLayout, i: Int = 0){
        // The requested width is the screen width minus i pixels, converted to dp, and the height
        // is a quarter of that width in integer math. For example, if px2dp yields 360, the height
        // is 360*90/360 = 90. A width of 301 gives 301*90/360 = 75.
        AGLogger.e(TAG, " gro more bannerAd")
        // lateinit lets the callbacks below name the manager before it exists. They only fire
        // after loadAdWithCallback, which runs once the assignment is done.
        lateinit var manager: AdBannerManager

        flAd.removeAllViews()
        //屏幕宽度减去 i 后换算为dp
        val width = ScreenUtil.px2dp(
            activity,
            ScreenUtil.getScreenWidth(activity) - i
        )
        // A non-positive width stops here, before any manager is built, and leaves the container
        // cleared.
        if (width <= 0) {
            return
        }

        //高度按宽度的 90/360 计算
        val adHegiht = width * 90 / 360

        AGLogger.e(
            TAG,
            "adHegiht:$adHegiht "
        )

        val adLoadLisener = object : GMBannerAdLoadCallback {
            override fun onAdLoaded() {
                Log.i(TAG, "banner load success ")
                // Display happens directly in the load-success callback through showBannerAd.
                showBannerAd(manager, flAd)
                manager.printLoadAdInfo()
            }

            override fun onAdFailedToLoad(adError: AdError) {
                // On failure the container is emptied, so a banner shown before is removed too.
                flAd.removeAllViews()
                //todo 加载banner失败,建议切换到其他广告渠道
            manager.printLoadFailAdnInfo()
            }

        }

        val mAdBannerListener = object : GMBannerAdListener {
            override fun onAdClosed() {
                //用户点了x按钮
                AGLogger.e(TAG, " banner :onAdClosed")
                // The user's close tap leads to the VIP prompt.
                AGPayUtils.showVipTips(activity)
            }

            override fun onAdShow() {
                //广告show的回调
                AGLogger.e(TAG, " banner :onAdShow")
            }

            override fun onAdShowFail(adError: AdError) {
                //广告show失败
                AGLogger.e(TAG, " banner :onAdShowFail")
            }

            override fun onAdClicked() {
                //广告被点击
                AGLogger.e(TAG, " banner :onAdClicked")
            }

            override fun onAdOpened() {
                //广告打开
                AGLogger.e(TAG, " banner :onAdOpened")
            }

            override fun onAdLeftApplication() {
                //广告像是打开了第三方应用
                AGLogger.e(TAG, " banner :onAdLeftApplication")
            }
        }

        manager =
            AdBannerManager(width, adHegiht, activity, adLoadLisener, mAdBannerListener)

        // The MMKV value wins when it is non-empty. With missing network params the method logs
        // and returns without loading. Present params with an empty field still load with that
        // empty id.
        var unitId = MMKV.defaultMMKV().decodeString("pangolin_gro_more_banner_id")
        if (TextUtils.isEmpty(unitId)) {
            AnGuoParams.getNetWorkParams()?.let {
                unitId = it.pangolin_gro_more_banner_id
            } ?: run {
                AGLogger.e(
                    TAG,
                    "pangolin_gro_more_banner_id not set"
                )
                return
            }
        }
        manager.loadAdWithCallback(unitId)
    }


    /**
     * 信息流
     */
    fun expressAd(activity: Activity, flAd: FrameLayout, i: Int = 0){
        // Same lateinit pattern as bannerAd. The callback uses manager, which is assigned before
        // loading starts below.
        lateinit var manager: AdFeedManager
        manager = AdFeedManager(activity, object : GMNativeAdLoadCallback {
            override fun onAdLoaded(ads: List<GMNativeAd>) {
                // Both print calls run on success as well as on failure.
                manager.printLoadAdInfo()
                manager.printLoadFailAdnInfo()
                //信息流广告加载成功的回调有多个广告，但是只支持一个广告的展示
                if (ads.isEmpty()) {
                    // An empty result shows nothing and leaves the container as it was.
                    return
                }
                // Only the first ad is displayed, although every returned ad has its show info
                // printed.
                val ad = ads.get(0)
                ads.forEach {
                    manager.printShowAdInfo(it)
                }
                //信息流广告加载成功的回调有多个广告，但是只支持一个广告的展示
                showAd(ad, flAd, activity)
            }

            override fun onAdLoadedFail(adError: AdError) {
                    manager.printLoadFailAdnInfo()
            }
        })

        // Unlike bannerAd, missing network params make this return without any log.
        var unitId = MMKV.defaultMMKV().decodeString("pangolin_gro_more_express_id")
        if (TextUtils.isEmpty(unitId)) {
            AnGuoParams.getNetWorkParams()?.let {
                unitId = it.pangolin_gro_more_express_id
            } ?: return
        }

        //加载信息流广告
        manager.loadAdWithCallback(
            unitId,
            1,
            2,
            i
        )
    }

    /**
     * 获取开屏广告广告位
     */
    fun getOpenUnitId(): String? {
        // May return null or empty. Callers such as openAd must check before loading. It follows
        // the same lookup as splashUnitId but never logs.
        var openId =
            MMKV.defaultMMKV().decodeString("pangolin_gro_more_open_screen_id")
        if (TextUtils.isEmpty(openId)) {
            AnGuoParams.getNetWorkParams()?.let {
                openId = it.pangolin_gro_more_open_screen_id
            }
        }
        return openId
    }

    /**
     * 初始化 聚合广告摸索段SDK
     */
    fun init(context: Context) {
        // Reads the app id from MMKV and falls back to network params. Missing params return
        // silently, leaving the SDK holder uninitialized.
        var pangolin_app_id = MMKV.defaultMMKV().decodeString(
            "pangolin_app_id"
        )
        if (TextUtils.isEmpty(pangolin_app_id)) {
            AnGuoParams.getNetWorkParams()?.let {
                pangolin_app_id = it.pangolin_app_id
            } ?: return
        }
        // Rechecked after the fallback, because the network field itself can be empty.
        // GMAdManagerHolder.init is reached only with a non-empty id.
        @Suppress("KotlinConstantConditions")
        if (!TextUtils.isEmpty(pangolin_app_id)) {
            GMAdManagerHolder.init(context, pangolin_app_id!!)
        }
    }

    /**
     * Runs doSomeThing once, at the first of left-application, opened, click, video-complete or
     * reward-verify. Show failure, close and video error never trigger it. So an ad that fails to
     * show leaves the caller's action unrun from this listener. For example, opened followed by
     * complete runs the action once, at open.
     */
    private class ShowInterFullAdListener(
        private val doSomeThing: () -> Unit,
        val activity: Activity,
    ) : GMInterstitialFullAdListener {
        /**
         * Guard flag scoped to this listener instance. Each show call builds a new listener, so
         * each show can run the action once.
         */
        private var isDoSomeThing: Boolean = false

        override fun onAdLeftApplication() {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                isDoSomeThing = true
            }
        }

        override fun onAdOpened() {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                isDoSomeThing = true
            }
        }

        override fun onInterstitialFullShow() { }

        override fun onInterstitialFullShowFail(adError: AdError) {
        }
        override fun onInterstitialFullClick() {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                isDoSomeThing = true
            }
        }

        override fun onInterstitialFullClosed() {
        }

        /**
         * A skip shows the VIP prompt. It runs doSomeThing only if an earlier event already did.
         */
        override fun onSkippedVideo() {
            AGPayUtils.showVipTips(activity)
        }

        override fun onVideoComplete() {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                isDoSomeThing = true
            }
        }

        override fun onVideoError() {
        }

        /**
         * Reward verification is one more trigger for the single action. Events that arrive
         * earlier make it a no-op.
         */
        override fun onRewardVerify(rewardItem: RewardItem) {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                isDoSomeThing = true
            }
            val customData = rewardItem.customData
            if (customData != null) {
                val adnName: String? = customData["adnName"] as String?
                if (adnName == "gdt") {
                }
            }
        }
    }


    /**
     * 激励视频
     */
    private class ShowRewardAdListener(
        private val doSomeThing: () -> Unit,
        val funName: String,
        val activity: Activity
    ) : GMRewardedAdListener {
        /**
         * Once-only guard for the reward action. Unlike the interstitial listener, the action runs
         * only on reward verification, never on show, click or completion.
         */
        private var isDoSomeThing: Boolean = false

        override fun onRewardedAdShow() {
            Log.d(TAG, "onRewardedAdShow")
        }

        override fun onRewardedAdShowFail(adError: AdError) {
            Log.d(TAG, "onRewardedAdShowFail, errCode: ${adError.code}, errMsg: ${adError.message}")
        }

        override fun onRewardClick() {
            Log.d(TAG, "onRewardClick")
        }

        override fun onRewardedAdClosed() {
            Log.d("GroMoreUtils", "onRewardedAdClosed")
        }

        /**
         * Skipping shows the VIP prompt and grants nothing.
         */
        override fun onSkippedVideo() {
            AGPayUtils.showVipTips(activity)
        }

        override fun onVideoComplete() {
            Log.d("GroMoreUtils", "onVideoComplete")
        }

        override fun onVideoError() {
            Log.d("GroMoreUtils", "onVideoError")
        }

        /**
         * The same instance is also the play-again listener, so a second verification after replay
         * does not rerun the action or write funName again.
         */
        override fun onRewardVerify(rewardItem: RewardItem) {
            if (!isDoSomeThing) {
                doSomeThing.invoke()
                if (!TextUtils.isEmpty(funName)) {
                    // Reached only for a non-empty funName, so the default empty name leaves MMKV
                    // untouched.
                    MMKV.defaultMMKV().i(funName, true)
                }
                isDoSomeThing = true
            }

            val customData = rewardItem.customData
            if (customData != null) {
                // customData is read only for the gdt adn, whose transId is logged.
                val adnName: String? = customData["adnName"] as String?
                if (adnName == "gdt") {
                    Logger.d("GroMoreUtils", "rewardItem gdt: ${customData["transId"]}")
                }
            }
            Log.d("GroMoreUtils", "onRewardVerify")

        }
    }

    /**
     * Loads an interstitial and shows it as soon as it is cached. A load failure still runs
     * doSomeThing so the caller's flow continues. A missing unit id, or an ad that is not ready
     * when cached, returns without running it.
     */
    fun insertAd(
        activity: Activity,
        doSomeThing: () -> Unit = {},
    ) {
        lateinit var manager: AdInterstitialFullManager
        manager = AdInterstitialFullManager(
            activity,
            object : GMInterstitialFullAdLoadCallback {
                // Load success only logs; display waits for the cached callback.
                override fun onInterstitialFullAdLoad() {
                    manager.printLoadAdInfo()
                    manager.printLoadFailAdnInfo()
                }

                // The listener is created per cached event, and the ad is shown only when it
                // reports ready.
                override fun onInterstitialFullCached() {
                    val adListener =
                        ShowInterFullAdListener(doSomeThing, activity)
                    if (manager != null && manager.getGMInterstitialFullAd() != null) {
                        if (manager.getGMInterstitialFullAd()!!.isReady()) {
                            manager.getGMInterstitialFullAd()!!
                                .setAdInterstitialFullListener(adListener)
                            manager.getGMInterstitialFullAd()!!.showAd(activity)
                            manager.printSHowAdInfo()
                        }
                    }
                }

                override fun onInterstitialFullLoadFail(adError: AdError) {
                    manager.printLoadFailAdnInfo()
                    // The caller's action stands in for the ad when loading fails.
                    doSomeThing.invoke()
                }
            })
        // The lookup order matches the other loaders. Missing network params return silently
        // before loading.
        var unitId = MMKV.defaultMMKV().decodeString("pangolin_gro_more_insert_full_id")
        if (TextUtils.isEmpty(unitId)) {
            AnGuoParams.getNetWorkParams()?.let {
                unitId = it.pangolin_gro_more_insert_full_id
            } ?: return
        }
        manager.loadAdWithCallback(unitId)
    }

    /**
     * Loads a splash ad with the caller's own callbacks. An empty unit id skips loading, and
     * neither callback is ever invoked.
     */
    fun openAd(
        context: Activity,
        splashAdLoadCallback: GMSplashAdLoadCallback,
        splashAdListener: GMSplashAdListener
    ) {
        // Uses the non-logging lookup, so a missing id shows nothing here.
        val unitId = getOpenUnitId()
        if (!TextUtils.isEmpty(unitId)) {
            AdSplashManager(
                context, true, splashAdLoadCallback, splashAdListener
            ).loadSplashAd(unitId)
        }
    }

    /**
     * Loads a rewarded ad and plays it once cached. Unlike insertAd, a load failure only logs and
     * never runs doSomeThing. The action depends on reward verification.
     */
    fun rewardAd(
        activity: Activity,
        doSomeThing: () -> Unit = {},
        funName : String = "",
    ) {
        lateinit var manager: AdRewardManager
        manager = AdRewardManager(activity, object : GMRewardedAdLoadCallback {
            // The literal "TAG" string is used here as the log tag, not the TAG constant.
            override fun onRewardVideoLoadFail(adError: AdError) {
                AGLogger.e(
                    "TAG",
                    "load RewardVideo ad error : " + adError.code + ", " + adError.message
                )
                manager.printLoadFailAdnInfo()
            }

            override fun onRewardVideoAdLoad() {
                AGLogger.e("TAG", "load RewardVideo ad success !")
                manager.printLoadAdInfo()
                manager.printLoadFailAdnInfo()
            }

            // Display is triggered from caching rather than from the earlier load callback.
            override fun onRewardVideoCached() {
                Log.d(
                    "TAG",
                    "onRewardVideoCached...." +
                        "缓存成功"
                )
                val rewardListener =
                    ShowRewardAdListener(doSomeThing, funName, activity)
                if (manager != null) {
                    if (manager.getGMRewardAd() != null) {
                        if (manager.getGMRewardAd()!!.isReady()) {
                            manager.getGMRewardAd()!!.setRewardAdListener(
                                rewardListener
                            )
                            // Registering the same listener for replay shares its once-only flag
                            // across both plays.
                            manager.getGMRewardAd()!!.setRewardPlayAgainListener(
                                rewardListener
                            );
                            // 直接展示激励视频
                            manager.getGMRewardAd()!!
                                .showRewardAd(activity)
                            manager.printSHowAdInfo()
                            // Returning skips the log below, which is reached only when no ready
                            // ad exists.
                            return
                        }
                    }
                    AGLogger.e("GroMoreUtils", "当前广告不满足show的条件")
                } else {
                    AGLogger.e("GroMoreUtils", "请先加载广告")
                }
            }
        })

        // A missing id with no network params logs and returns before loading.
        var unitId = MMKV.defaultMMKV().decodeString("pangolin_gro_more_excitation_id")
        if (TextUtils.isEmpty(unitId)) {
            AnGuoParams.getNetWorkParams()?.let {
                unitId = it.pangolin_gro_more_excitation_id
            } ?: run {
                Log.e("GroMoreUtils", "pangolin_gro_more_excitation_id not set")
                return
            }
        }
        // The load call is made only after manager is assigned, so the callbacks above can use it.
        manager.laodAdWithCallback(unitId, 1)
    }

    /**
     * Shows an interstitial the caller already loaded. If the ad is absent or not ready, nothing
     * happens, nothing is logged and doSomeThing does not run.
     */
    fun showInterFullAd(
        manager: AdInterstitialFullManager,
        activity: Activity,
        doSomeThing: () -> Unit = {},
    ) {

        val adListener = ShowInterFullAdListener(doSomeThing, activity)

        if (manager.getGMInterstitialFullAd() != null) {
            if (manager.getGMInterstitialFullAd()!!.isReady()) {
                manager.getGMInterstitialFullAd()!!.setAdInterstitialFullListener(adListener)
                manager.getGMInterstitialFullAd()!!.showAd(activity)
                manager.printSHowAdInfo()
            }
        }
    }

    /**
     * Shows a rewarded ad the caller already loaded, with the same listener setup as rewardAd. A
     * missing or unready ad is logged, and no action runs.
     */
    fun showRewardAd(
        manager: AdRewardManager,
        activity: Activity,
        doSomeThing: () -> Unit = {},
        funName: String = "",
    ) {
        val rewardListener = ShowRewardAdListener(doSomeThing, funName, activity)

        if (manager != null) {
            if (manager.getGMRewardAd() != null) {
                if (manager.getGMRewardAd()!!.isReady()) {
                    manager.getGMRewardAd()!!.setRewardAdListener(rewardListener)
                    manager.getGMRewardAd()!!.setRewardPlayAgainListener(rewardListener);
                    // 直接展示激励视频
                    manager.getGMRewardAd()!!.showRewardAd(activity)
                    manager.printSHowAdInfo()
                    return
                }
            }
            AGLogger.e("GroMoreUtils", "当前广告不满足show的条件")
        } else {
            AGLogger.e("GroMoreUtils", "请先加载广告")
        }
    }

    /**
     * Same lookup as getOpenUnitId, but it logs when network params are missing. It may still
     * return null or empty.
     */
    fun splashUnitId(): String? {
        var unitId = MMKV.defaultMMKV().decodeString(
            "pangolin_gro_more_open_screen_id"
        )
        if (TextUtils.isEmpty(unitId)) {
            AnGuoParams.getNetWorkParams()?.let {
                unitId = it.pangolin_gro_more_open_screen_id
            } ?: run {
                AGLogger.e("GroMoreAds", "pangolin_gro_more_open_screen_id not set")
            }
        }
        return unitId
    }

    /**
     * The cast is unchecked because the class literal is typed to the splash subclass. Callers
     * receive it as a plain Activity class.
     */
    @Suppress("UNCHECKED_CAST")
    fun splashActivity(): Class<Activity> {
        return SplashGroMoreActivity::class.java as Class<Activity>
    }
}
