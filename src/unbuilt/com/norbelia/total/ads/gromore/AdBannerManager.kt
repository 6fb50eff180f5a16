/*
 * Loads and holds one banner ad from the mediation SDK for an activity, and logs its bidding
 * details. loadAdWithCallback records the ad unit id and loads at once when the SDK config is
 * ready. Otherwise it registers a config callback that calls loadAdWithCallback again with the
 * stored id. Each load destroys the previous ad before creating a new one, so at most one is held.
 * destroy releases the ad, drops the activity, callback and listener, and unregisters the config
 * callback. The print methods read the current ad and return quietly when none exists.
 */
package com.norbelia.total.ads.gromore

import M0.LogFormat
import M0.TextFormat
import Q1.LogBuilders
import android.app.Activity
import android.util.Log
import com.bytedance.msdk.adapter.util.Logger
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner

/**
 * banner广告管理
 */
class AdBannerManager(
    var screenWidth: Int,
    var adHeight: Float,
    private var mActivity: Activity?,
    private var mBannerAdLoadCallback: GMBannerAdLoadCallback?,
    private var mAdBannerListener: GMBannerAdListener?
) {
    /**
     * Replaced on each load and set to null by destroy; every print method checks it first.
     */
    private var bannerAd: GMBannerAd? = null
    /**
     * Kept so the config callback can retry with the id from the last loadAdWithCallback call.
     */
    private var mAdUnitId: String? = null

    /**
     * config配置回调接口，用于接收config配置变化
     */
    private val mSettingConfigCallback =  GMSettingConfigCallback {
        // If the config is still not loaded at this point, loadAdWithCallback registers this same
        // callback again.
        Log.e(TAG, "load ad 在config 回调中加载广告")
        loadAdWithCallback(mAdUnitId)
    }

    /**
     * 加载Banner广告
     */
    private fun loadBannerAd(adUnitId: String?) {
        // The old ad is destroyed before it is replaced, so its resources are not left alive.
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
        bannerAd = GMBannerAd(mActivity, adUnitId)
        //设置广告监听回调
        bannerAd!!.setAdBannerListener(mAdBannerListener)
        // adHeight is truncated toward zero when converted, so 150.7f gives an image height of
        // 150.
        val adSlotBanner = GMAdSlotBanner.Builder()
            .setBannerSize(6)
            .setImageAdSize(screenWidth, adHeight.toInt()) //设置图片宽高
            .setAllowShowCloseBtn(true)
            .build()

        // Load results go to mBannerAdLoadCallback; ad events go to the listener set just above.
        bannerAd!!.loadAd(adSlotBanner, mBannerAdLoadCallback)
    }

    fun getBannerAd(): GMBannerAd? {
        return bannerAd
    }

    /**
     * 销毁代码位缓存、资源等
     */
    fun destroy() {
        // The ad is destroyed before the fields are cleared. Unregistering the config callback
        // stops a pending config result from starting a load after teardown.
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
        mActivity = null
        bannerAd = null
        mBannerAdLoadCallback = null
        mAdBannerListener = null
        GMMediationAdSdk.unregisterConfigCallback(mSettingConfigCallback)
    }

    /**
     * 加载Banner广告
     * @param mAdUnitId Banner广告id
     */
    fun loadAdWithCallback(mAdUnitId: String?) {
        // Stored before the branch so a later config callback loads the same unit.
        this.mAdUnitId = mAdUnitId

        //判断是否已经有config配置
        if (GMMediationAdSdk.configLoadSuccess()) {
            //已经有config配置，直接加载广告
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告")
            //加载广告
            loadBannerAd(mAdUnitId)
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....")
            //如果没有配置config，先进行请求配置，配置请求结果通过registerConfigCallback()监听
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback)
        }
    }

    /**
     * 打印广告加载信息
     */
    fun printLoadAdInfo() {
        if (bannerAd == null) {
            return
        }
        // Each multi-bidding entry becomes its own error-level log line, built from a labelled
        // builder together with the entry's fields.
        val mutilList = bannerAd!!.getMultiBiddingEcpm()
        if (mutilList != null && !mutilList.isEmpty()) {
            for (gmAdEcpmInfo in mutilList) {
                val builder = LogBuilders.start("***多阶+client相关信息*** AdNetworkPlatformId")
                TextFormat.fill(
                    gmAdEcpmInfo,
                    builder,
                    "  AdNetworkRitId:",
                    "  ReqBiddingType:",
                    "  PreEcpm:"
                )
                Log.e(
                    TAG,
                    LogFormat.build(
                        builder,
                        "  LevelTag:",
                        gmAdEcpmInfo,
                        "  ErrorMsg:",
                        "  request_id:"
                    )
                )
            }
        }
        // The best-priced entry is logged once, only when the SDK returns one.
        val adEcpmInfo = bannerAd!!.getBestEcpm()
        if (adEcpmInfo != null) {
            //获取最优代码位加载的详细信息
            val builder = LogBuilders.start("***实时填充/缓存池中价格最优的代码位信息*** AdNetworkPlatformId")
            TextFormat.fill(
                adEcpmInfo,
                builder,
                "  AdNetworkRitId:",
                "  ReqBiddingType:",
                "  PreEcpm:"
            )
            Log.e(
                TAG,
                LogFormat.build(
                    builder,
                    "  LevelTag:",
                    adEcpmInfo,
                    "  ErrorMsg:",
                    "  request_id:"
                )
            )
        }
        //缓存list
        val cacheList = bannerAd!!.getCacheList()
        // A null or empty cache list logs nothing; otherwise each cached entry gets its own line.
        if (cacheList != null && !cacheList.isEmpty()) {
            for (gmAdEcpmInfo in cacheList) {
                val builder = LogBuilders.start("***缓存池的全部信息*** AdNetworkPlatformId")
                TextFormat.fill(
                    gmAdEcpmInfo,
                    builder,
                    "  AdNetworkRitId:",
                    "  ReqBiddingType:",
                    "  PreEcpm:"
                )
                Log.e(
                    TAG,
                    LogFormat.build(
                        builder,
                        "  LevelTag:",
                        gmAdEcpmInfo,
                        "  ErrorMsg:",
                        "  request_id:"
                    )
                )
            }
        }
    }

    /**
     * 打印加载失败的广告源信息
     */
    fun printLoadFailAdnInfo() {
        if (bannerAd == null) {
            return
        }
        // The load-info list is logged in its string form at debug level.
        Log.d(TAG, "InterstitialFull ad loadinfos: " + bannerAd!!.getAdLoadInfoList())
    }

    /**
     * 打印展示的广告信息
     */
    fun printShowAdInfo() {
        if (bannerAd == null) {
            return
        }
        // Returns without logging when the SDK has no show information.
        val showEcpm = bannerAd!!.getShowEcpm() ?: return
        Logger.e(
            TAG,
            LogBuilders.start("展示的广告信息 ：adNetworkPlatformName: ")
                .append(showEcpm.getAdNetworkPlatformName()).append("   adNetworkRitId：")
                .append(showEcpm.getAdNetworkRitId()).append("   preEcpm: ")
                .append(showEcpm.getPreEcpm()).toString()
        )
    }

    companion object {
        /**
         * Tag shared by every log call in this class.
         */
        private const val TAG = "AdBannerManager"
    }
}
