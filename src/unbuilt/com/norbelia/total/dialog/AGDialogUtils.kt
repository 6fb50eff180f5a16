/*
 * Builds a bottom-sheet exit dialog and handles each of its buttons. The buttons exit the app,
 * share it, open the about page, or, for non-VIP users, start a reward video or an interstitial ad
 * from the Huawei, GroMore or Pangolin SDKs. exitDialog inflates the layout, wires every button to
 * one private action, sets the content view, shows the dialog, and only then configures the sheet
 * behavior, because that step needs the attached parent. Each ad action looks up an ad unit ID,
 * starts an asynchronous load and dismisses the sheet at once. The SDK callbacks, which hold the
 * activity, then show the ad and guard reward handling with a one-shot flag.
 */
package com.norbelia.total.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbelia.total.ResourceIds
import com.norbelia.total.AGBase
import com.norbelia.total.ads.AnGuoAds
import com.norbelia.total.ads.gromore.AdInterstitialFullManager
import com.norbelia.total.ads.gromore.AdRewardManager
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.ScreenUtil
import com.norbelia.total.utils.SettingUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.bytedance.msdk.adapter.util.Logger
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.reward.RewardItem
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref

/**
 * A stateless object. Every call builds a new dialog with new listeners and shared flags, so
 * nothing carries over between one dialog and the next.
 */
object AGDialogUtils {
    private const val TAG = "DialogUtils"

    interface DialogClickBack {
        fun onClickDialog(isResult: Boolean)
    }

    /**
     * Shows the exit sheet for an activity. abouts decides whether the about row appears at all.
     * listener, when non-null, replaces the built-in share handler on the rl_da_share row. The
     * sheet is shown before setBottomSheetBehavior runs, so the behavior is applied to an already
     * attached view.
     */
    fun exitDialog(
        activity: Activity,
        listener: View.OnClickListener?,
        abouts: Boolean = false
    ) {
        // 创建 BottomSheetDialog
        val bottomSheetDialog = BottomSheetDialog(activity)
        // The content view is inflated with a null parent. It only gains a parent once
        // setContentView wraps it in the dialog's sheet container.
        val contentView: View = View.inflate(activity, ResourceIds.layout.anguo_dialog_action, null)
        val background: RelativeLayout = contentView.findViewById(ResourceIds.id.rl_action_ok)
        val rlDaDevShowfull: RelativeLayout = contentView.findViewById(ResourceIds.id.rl_da_dev_showfull)
        val tvDaDevShowfull: TextView = contentView.findViewById(ResourceIds.id.tv_da_dev_showfull)
        val tvDaDevShowInsert: TextView = contentView.findViewById(ResourceIds.id.tv_da_dev_show_insert)
        // Both ad buttons sit inside this row. Hiding it for VIP users, or when the ad config
        // can't be used, removes both ad entry points in one step.
        rlDaDevShowfull.visibility = if (AnGuoParams.canUseAdConfig() && !AnGuoParams.isVip) View.VISIBLE else View.GONE
        val rl_da_about: RelativeLayout = contentView.findViewById(ResourceIds.id.rl_da_about)
        rl_da_about.visibility = if (abouts) View.VISIBLE else View.GONE
        // Despite its name, this is the rl_da_share row. Its click handler is chosen below,
        // depending on whether the caller passed a listener.
        val closeAboutDialog: RelativeLayout = contentView.findViewById(ResourceIds.id.rl_da_share)
        rl_da_about.setOnClickListener { v -> openAboutAction(activity, bottomSheetDialog, v) }
        tvDaDevShowfull.setOnClickListener { v -> rewardAdAction(activity, bottomSheetDialog, v) }
        tvDaDevShowInsert.setOnClickListener { v -> insertAdAction(activity, bottomSheetDialog, v) }
        val flAdc: FrameLayout = contentView.findViewById(ResourceIds.id.fl_adc_ad)
        // The banner is requested into fl_adc_ad while the sheet is still being built, so it loads
        // alongside the dialog and not after it is shown.
        AnGuoAds.bannerAd(activity, flAdc, "")
        // The rl_action_ok row is the exit button. It finishes the activity through exitAppAction.
        background.setOnClickListener { v -> exitAppAction(activity, bottomSheetDialog, v) }
        // With a null listener, the built-in share action runs. A non-null listener takes over the
        // row entirely, and the dialog is then not dismissed by this code on that click.
        if (listener == null) {
            closeAboutDialog.setOnClickListener { v -> shareAppAction(activity, bottomSheetDialog, v) }
        } else {
            closeAboutDialog.setOnClickListener(listener)
        }
        // 设置内容视图
        bottomSheetDialog.setContentView(contentView)
        // 显示对话框
        bottomSheetDialog.show()
        // This must come after setContentView and show. setBottomSheetBehavior reads view.parent,
        // which is null until the content view has been placed into the dialog.
        setBottomSheetBehavior(bottomSheetDialog, contentView, BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * Gets the BottomSheetBehavior from the content view's parent, passes the given int to
     * behavior.C, and registers a state callback on it. The callback ties the sheet's hidden state
     * to the dialog's lifecycle, so a sheet dragged fully away does not leave an invisible dialog
     * behind.
     */
    fun setBottomSheetBehavior(
        dialog: BottomSheetDialog, view: View,
        peekHeight: Int
    ) {
        // Precondition: view is already attached. With no parent the cast to View fails, and
        // BottomSheetBehavior.from also requires that the parent's layout params carry a
        // BottomSheetBehavior.
        val parent = view.parent as View
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent)
        //使用了一种强制的方式，使得状态一上来就直接到展开状态
        behavior.C(peekHeight)

        //如有需要，可以设置一个回调监听BottomSheet的状态改变，一般用来重置一些操作
        behavior.n(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // cancel is used rather than dismiss, so a swipe-away goes through the same
                    // path as a back press, including any cancel listener.
                    BottomSheetBehavior.STATE_HIDDEN -> dialog.cancel()
                }
            }

            // Slide progress is ignored. Only the final hidden state matters here.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }})
    }

    /**
     * 用户触发打开关于
     * @param activity 当前的activity
     * @param bottomSheetDialog BottomSheetDialog
     * @param view 当前点击的按钮
     */
    private fun openAboutAction(activity: Activity, bottomSheetDialog: BottomSheetDialog, view: View) {
        SettingUtils.openAbout(activity)
        bottomSheetDialog.dismiss()
    }

    /**
     * 用户触发奖励广告
     * @param activity 当前的activity
     * @param bottomSheetDialog BottomSheetDialog
     * @param view 当前点击的按钮
     */
    private fun rewardAdAction(activity: Activity, bottomSheetDialog: BottomSheetDialog, view: View) {
        // 如果是VIP用户则跳过展示广告
        if (AnGuoParams.isVip) {
            bottomSheetDialog.dismiss()
            return
        }
        when {
            AnGuoParams.canUseHuawei() -> {
                var funName = ""
                // The ID comes from MMKV.f().e for the key "huawei_excitation_id", with null
                // turned into an empty string so that the emptiness check below covers both cases.
                var rewardId = MMKV.f().e("huawei_excitation_id") ?: ""
                // In debug builds a fixed ID replaces whatever was found, so the network-params
                // fallback below is skipped.
                if (AGBase.mDebug) {
                    rewardId = "testx9dtjwj8hp"
                }
                // An empty ID falls back to the network params. When those are null as well, the
                // error is logged, the sheet is dismissed, and the method returns before any load
                // starts.
                if (TextUtils.isEmpty(rewardId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        rewardId = it.huawei_excitation_id
                    } ?: run {
                        AGLogger.e(
                            "HuaWeiAds", "huawei_excitation_id not set"
                        )
                        bottomSheetDialog.dismiss()
                        return
                    }
                }
                val rewardAd = RewardAd(activity, rewardId)
                // This mutable box is shared by the nested callbacks. It lets the reward be
                // recorded once, even if onRewarded fires more than once for the same ad.
                val isDoSomeThing = Ref.BooleanRef()
                val rewardLoadListener: RewardAdLoadListener = object : RewardAdLoadListener() {
                    // A failed load only logs the error code. The user sees no ad and no message,
                    // because the sheet is already gone by then.
                    override fun onRewardAdFailedToLoad(errorCode: Int) {
                        AGLogger.e("HuaWeiAds", "errorCode $errorCode")
                    }

                    // The ad is shown only from the load-success callback. Calling show before
                    // loading completes would have nothing to display.
                    override fun onRewardedLoaded() {
                        // 广告加载成功，展示广告
                        rewardAd.show(activity, object : RewardAdStatusListener() {
                            override fun onRewardAdOpened() {
                                super.onRewardAdOpened()
                            }

                            override fun onRewarded(reward: Reward) {
                                AGLogger.e("HuaWeiAds", "onRewarded ${reward.amount}")
                                // After the first reward, the flag is set and later reward events
                                // are ignored. The MMKV.f().i call happens only when funName is
                                // non-empty.
                                if (!isDoSomeThing.element) {
                                    if (!TextUtils.isEmpty(funName)) {
                                        MMKV.f().i(funName, true)
                                    }
                                    isDoSomeThing.element = true
                                }
                            }
                        })
                    }
                }
                // The listener is fully built before loadAd is called, so every callback is in
                // place when the result arrives. The call returns immediately.
                rewardAd.loadAd(AdParam.Builder().build(), rewardLoadListener)
            }

            AnGuoParams.canUseGroMore() -> {
                val funName = ""
                // 在这个示例中我们将 RewardLoad 回调的接口实例封装到了AdRewardManager 中
                val adRewardManager = Ref.ObjectRef<AdRewardManager>()
                val callback: GMRewardedAdLoadCallback = object : GMRewardedAdLoadCallback {
                    // On load, this branch only logs the ad info and the failed ad-network info.
                    // The ad is shown later, from onRewardVideoCached.
                    override fun onRewardVideoAdLoad() {
                        // 视频广告加载成功，如需对接口返回的结果做处理，以下函数内实现
                        AGLogger.e("TAG", "load RewardVideo ad success !")
                        //获取此次广告的一些预缓存广告策略信息
                        adRewardManager.element!!.printLoadAdInfo()
                        //获取此次拉取因广告价格过低而未加载的广告策略信息
                        adRewardManager.element!!.printLoadFailAdnInfo()
                    }

                    // Showing waits for the cached event. At that point the video can play without
                    // buffering, and isReady is checked once more below.
                    override fun onRewardVideoCached() {
                        // 视频广告缓存成功，如需对接口返回的结果做处理，以下函数内实现
                        Log.d("TAG", "onRewardVideoCached....缓存成功")
                        val am = adRewardManager.element!!
                        val gotReward = Ref.BooleanRef()
                        val rewardAdListener: GMRewardedAdListener = object : GMRewardedAdListener {
                            override fun onRewardClick() {
                                Log.d("GroMoreAds", "onRewardClick")
                            }

                            // The first reward verification sets gotReward. Later verifications,
                            // such as the one from a replay through the play-again listener, still
                            // log but are not counted again.
                            override fun onRewardVerify(rewardItem: RewardItem) {
                                if (!gotReward.element) {
                                    if (!TextUtils.isEmpty(funName)) {
                                        MMKV.f().i(funName, true)
                                    }
                                    gotReward.element = true
                                }
                                val customData: Map<*, *>? = rewardItem.customData
                                if (customData != null) {
                                    // Only when the reporting network name is "gdt" is its transId
                                    // logged. Other networks, or a missing customData map, skip
                                    // that log.
                                    val adnName = customData["adnName"] as String?
                                    if (adnName != null && adnName == "gdt") {
                                        Logger.d("GroMoreUtils", "rewardItem gdt: ${customData["transId"]}")
                                    }
                                }
                                Log.d("GroMoreUtils", "onRewardVerify")
                            }

                            override fun onRewardedAdClosed() {
                                Log.d("GroMoreUtils", "onRewardedAdClosed")
                            }

                            override fun onRewardedAdShow() {
                                Log.d("GroMoreAds", "onRewardedAdShow")
                            }

                            override fun onRewardedAdShowFail(adError: AdError) {
                                Log.d(
                                    "GroMoreAds", "onRewardedAdShowFail, errCode: " + adError.code + ", errMsg: "
                                            + adError.message
                                )
                            }

                            // Skipping the video opens the VIP tips, offering the paid option to
                            // users who don't want to watch ads.
                            override fun onSkippedVideo() {
                                AGPayUtils.showVipTips(activity)
                            }

                            override fun onVideoComplete() {
                                Log.d("GroMoreUtils", "onVideoComplete")
                            }

                            override fun onVideoError() {
                                Log.d("GroMoreUtils", "onVideoError")
                            }
                        }
                        // The ad is shown only if the manager holds an ad that reports isReady.
                        // Otherwise the failure is only logged and nothing is shown.
                        if (am != null && am.gMRewardAd != null && am.gMRewardAd!!.isReady) {
                            am.gMRewardAd!!.setRewardAdListener(rewardAdListener)
                            //适用于一次激励的广告，第一次观看完广告后可以直接回调播放激励广告按钮
                            am.gMRewardAd!!.setRewardPlayAgainListener(rewardAdListener)
                            am.gMRewardAd!!.showRewardAd(activity)
                            am.printSHowAdInfo()
                        } else {
                            AGLogger.e("GroMoreUtils", "当前广告不满足show的条件")
                        }
                    }

                    // On failure, the ad networks that were not loaded are logged. Nothing is
                    // retried.
                    override fun onRewardVideoLoadFail(adError: AdError) {
                        AGLogger.e(
                            "TAG",
                            "load RewardVideo ad error : ${adError.code}, ${adError.message}"
                        )
                        //获取此次拉取因广告价格过低而未加载的广告策略信息
                        adRewardManager.element!!.printLoadFailAdnInfo()
                    }
                }

                adRewardManager.element = AdRewardManager(activity, callback)

                // Unlike the Huawei branch, there is no debug override here. The ID comes from
                // MMKV.f().e, or else from the network params. If neither is available, the sheet
                // is dismissed and no load starts.
                var rewardId = MMKV.f().e("pangolin_gro_more_excitation_id") ?: ""
                if (TextUtils.isEmpty(rewardId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        rewardId = it.pangolin_gro_more_excitation_id
                    } ?: run {
                        Log.e(
                            "GroMoreUtils", "pangolin_gro_more_excitation_id not set"
                        )
                        bottomSheetDialog.dismiss()
                        return
                    }
                }
                // The load starts only after the manager and the ID are both set. Its callbacks
                // drive everything that follows.
                adRewardManager.element!!.laodAdWithCallback(rewardId, 1)
            }

            // Unlike the other two branches, a missing network params object is only logged here.
            // The method does not return, so the load below still runs, possibly with an empty ID.
            AnGuoParams.canUsePangolin() -> {
                val isDoSomeThing = Ref.BooleanRef()
                var funName = ""
                var rewardVideoAdId = MMKV.f().e("pangolin_excitation_id") ?: ""
                if (TextUtils.isEmpty(rewardVideoAdId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        rewardVideoAdId = it.pangolin_excitation_id
                    }
                    if (netWorkParams == null) {
                        AGLogger.e(
                            "PangolinAds", "pangolin_excitation_id not set"
                        )
                    }
                }
                // 客户端创建一个 adNative 对象
                val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
                // 设置广告请求参数
                val adSlot = AdSlot.Builder()
                    .setCodeId(rewardVideoAdId)
                    // 请求原生广告时请务必调用此方法，设置的宽高值务必大于0，不能使用0！！！
                    .setExpressViewAcceptedSize(
                        ScreenUtil.getScreenWidth(activity).toFloat(), ScreenUtil.getScreenHeight(activity).toFloat()
                    )
                    .build()
                adNativeLoader.loadRewardVideoAd(
                    adSlot,
                    object : TTAdNative.RewardVideoAdListener {
                        override fun onError(code: Int, message: String) {
                            AGLogger.e("PangolinAds", "Callback --> onError: $code, $message")
                        }

                        override fun onRewardVideoCached() {
                            AGLogger.e("PangolinAds", "Callback --> onRewardVideoCached")
                        }

                        override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                            AGLogger.e("PangolinAds", "Callback --> onRewardVideoCached")
                        }

                        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                            // 在这里展示广告
                            AGLogger.e("PangolinAds", "Callback --> onRewardVideoAdLoad")
                            // The ad is shown before its interaction listener is set. Both calls
                            // run in the same callback, before any playback events are delivered.
                            ad.showRewardVideoAd(activity)
                            // 设置视频广告互动回调
                            ad.setRewardAdInteractionListener(
                                object :
                                    TTRewardVideoAd.RewardAdInteractionListener {
                                    override fun onAdVideoBarClick() {
                                        // 视频广告点击下载或拨打电话回调
                                    }

                                    override fun onAdShow() {
                                        // 广告展示回调
                                    }

                                    // The reward can arrive through either onRewardVerify or
                                    // onRewardArrived. Both check the same isDoSomeThing flag, so
                                    // whichever comes first records the reward and the other does
                                    // nothing.
                                    override fun onRewardVerify(verified: Boolean, amount: Int, rewardName: String?, rewardType: Int, transId: String?) {
                                        // 验证结果回调
                                        if (!isDoSomeThing.element) {
                                            if (!TextUtils.isEmpty(funName)) {
                                                MMKV.f().i(funName, true)
                                            }
                                            isDoSomeThing.element = true
                                        }
                                    }

                                    override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                                        // 奖励发送回调（与onVerify相同的回调消息，部分广告位会支持使用该回调进行奖励验证）
                                        if (!isDoSomeThing.element) {
                                            if (!TextUtils.isEmpty(funName)) {
                                                MMKV.f().i(funName, true)
                                            }
                                            isDoSomeThing.element = true
                                        }
                                    }

                                    override fun onAdClose() {
                                        // 广告关闭回调
                                    }

                                    override fun onVideoComplete() {
                                        // 视频播放完成回调
                                    }

                                    override fun onVideoError() {
                                        // 视频播放出错回调
                                    }

                                    // As in the GroMore branch, skipping the video opens the VIP
                                    // tips.
                                    override fun onSkippedVideo() {
                                        AGPayUtils.showVipTips(activity)
                                    }
                                })
                        }
                    })
            }

            else -> {}
        }
        // This is reached for every non-VIP path that didn't return early. The sheet closes while
        // the ad load continues in the background.
        bottomSheetDialog.dismiss()
    }

    /**
     * 用户触发插页广告
     * @param activity 当前的activity
     * @param bottomSheetDialog BottomSheetDialog
     * @param view 当前点击的按钮
     */
    private fun insertAdAction(activity: Activity, bottomSheetDialog: BottomSheetDialog, view: View) {
        if (AnGuoParams.isVip) {
            bottomSheetDialog.dismiss()
            return
        }
        when {
            AnGuoParams.canUseHuawei() -> {
                val funName = ""
                var codeId = MMKV.f().e("huawei_insert_id") ?: ""

                // As with the reward ad, debug builds use a fixed interstitial ID and never
                // consult the network params.
                if (AGBase.mDebug) {
                    codeId = "testb4znbuh3n2"
                }
                if (TextUtils.isEmpty(codeId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        codeId = it.huawei_insert_id
                    } ?: run {
                        bottomSheetDialog.dismiss()
                        return
                    }
                }

                val isDoSomeThing = Ref.BooleanRef()
                // 实例化InterstitialAd对象。
                val interstitialAd = InterstitialAd(activity)
                val adParam = AdParam.Builder().build()
                interstitialAd.setAdId(codeId)

                interstitialAd.loadAd(adParam)
                interstitialAd.adListener = object : AdListener() {
                    // The interstitial is shown directly from the load callback, over the activity
                    // that created it.
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        interstitialAd.show(activity) // 展示插屏广告。
                    }

                    override fun onAdFailed(errorCode: Int) {
                        super.onAdFailed(errorCode)
                    }

                    // A click and a close both count as completion. The shared flag ensures that
                    // only the first of them takes effect.
                    override fun onAdClicked() {
                        super.onAdClicked()
                        if (!isDoSomeThing.element) {
                            if (!TextUtils.isEmpty(funName)) {
                                MMKV.f().i(funName, true)
                            }
                            isDoSomeThing.element = true
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        if (!isDoSomeThing.element) {
                            if (!TextUtils.isEmpty(funName)) {
                                MMKV.f().i(funName, true)
                            }
                            isDoSomeThing.element = true
                        }
                    }
                }
            }

            AnGuoParams.canUseGroMore() -> {
                // As in the reward branch, the ObjectRef lets the load callback reach the manager
                // that is only built after the callback.
                val adInterstitialFullManager = Ref.ObjectRef<AdInterstitialFullManager>()
                val callback: GMInterstitialFullAdLoadCallback = object : GMInterstitialFullAdLoadCallback {
                    override fun onInterstitialFullAdLoad() {
                        adInterstitialFullManager.element!!.printLoadAdInfo()
                        adInterstitialFullManager.element!!.printLoadFailAdnInfo()
                    }

                    // The full-screen ad is shown on the cached event. The listener is created
                    // fresh for this ad, together with its own gotReward flag.
                    override fun onInterstitialFullCached() {
                        val am = adInterstitialFullManager.element!!
                        val gotReward = Ref.BooleanRef()
                        val rewardAdListener: GMInterstitialFullAdListener = object : GMInterstitialFullAdListener {
                            override fun onInterstitialFullClick() {
                                // Clicks, leaving the app, opening, video completion and reward
                                // verification all set gotReward. The first of these marks
                                // completion, and the rest change nothing.
                                if (!gotReward.element) {
                                    gotReward.element = true
                                }
                            }

                            override fun onInterstitialFullShowFail(adError: AdError) {

                            }

                            override fun onInterstitialFullClosed() {

                            }

                            override fun onInterstitialFullShow() {

                            }

                            override fun onAdLeftApplication() {
                                if (!gotReward.element) {
                                    gotReward.element = true
                                }
                            }

                            override fun onAdOpened() {
                                if (!gotReward.element) {
                                    gotReward.element = true
                                }
                            }

                            override fun onVideoComplete() {
                                if (!gotReward.element) {
                                    gotReward.element = true
                                }
                            }



                            // Skipping the full-screen video opens the VIP tips, the same as in
                            // the reward ads.
                            override fun onSkippedVideo() {
                                AGPayUtils.showVipTips(activity)
                            }

                            override fun onVideoError() {

                            }
                            override fun onRewardVerify(rewardItem: RewardItem) {
                                if (!gotReward.element) {
                                    gotReward.element = true
                                }
                                val customData: Map<*, *>? = rewardItem.customData
                                if (customData != null) {
                                    val adnName = customData["adnName"] as String?
                                }
                            }
                        }
                        // If the manager holds no ready ad, nothing is shown and nothing is
                        // logged.
                        if (am != null && am.gMInterstitialFullAd != null && am.gMInterstitialFullAd!!.isReady) {
                            am.gMInterstitialFullAd!!.setAdInterstitialFullListener(rewardAdListener)
                            am.gMInterstitialFullAd!!.showAd(activity)
                            am.printSHowAdInfo()
                        }
                    }

                    override fun onInterstitialFullLoadFail(adError: AdError) {
                        adInterstitialFullManager.element!!.printLoadFailAdnInfo()
                    }
                }

                adInterstitialFullManager.element = AdInterstitialFullManager(activity, callback)

                // The ID lookup order is MMKV, then the network params. When both are missing, the
                // sheet is dismissed and no load starts.
                var codeId = MMKV.f().e("pangolin_gro_more_insert_full_id") ?: ""
                if (TextUtils.isEmpty(codeId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        codeId = it.pangolin_gro_more_insert_full_id
                    } ?: run {
                        bottomSheetDialog.dismiss()
                        return
                    }
                }
                adInterstitialFullManager.element!!.loadAdWithCallback(codeId)
            }

            AnGuoParams.canUsePangolin() -> {
                // The ID for the Pangolin full-screen ad is resolved with the same two-step
                // fallback used by the other branches.
                var codeId = MMKV.f().e("pangolin_new_insert_id") ?: ""
                if (TextUtils.isEmpty(codeId)) {
                    val netWorkParams = AnGuoParams.netWorkParams
                    netWorkParams?.let {
                        codeId = it.pangolin_new_insert_id
                    } ?: run {
                        bottomSheetDialog.dismiss()
                        return
                    }
                }
                // The load is skipped when the network params held an empty ID. The dismiss after
                // the when block still runs in that case.
                if (!TextUtils.isEmpty(codeId)) {
                    // 设置广告请求参数
                    val adSlot = AdSlot.Builder()
                        .setCodeId(codeId)
                        // 请求原生广告时请务必调用此方法，设置的宽高值务必大于0，不能使用0！！！
                        .setExpressViewAcceptedSize(
                            ScreenUtil.getScreenWidth(activity).toFloat(), ScreenUtil.getScreenHeight(activity).toFloat()
                        )
                        .setSupportDeepLink(true)
                        // 竖屏
                        .setOrientation(1)
                        .build()

                    // The flag is created before the load, so that every interaction callback of
                    // this single ad shares it.
                    val isDoSomeThing = Ref.BooleanRef()
                    // 客户端创建一个 adNative 对象，专门用来加载全屏视频广告
                    val adNativeLoader = TTAdSdk.getAdManager().createAdNative(activity)
                    adNativeLoader.loadFullScreenVideoAd(
                        adSlot, object : TTAdNative.FullScreenVideoAdListener {
                            override fun onError(code: Int, message: String?) {
                            }

                            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                                // A null ad from a successful load is ignored, leaving nothing
                                // shown.
                                if (ad == null) {
                                    return
                                }
                                // 广告加载成功，执行后续操作
                                ad.showFullScreenVideoAd(activity)
                                ad.setFullScreenVideoAdInteractionListener(object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                                    override fun onAdShow() {
                                        // 广告显示时的回调
                                    }

                                    // A bar click, the ad closing, or the video completing each
                                    // mark the first completion. Later events leave the flag
                                    // unchanged.
                                    override fun onAdVideoBarClick() {
                                        // 视频广告点击的回调
                                        if (!isDoSomeThing.element) {
                                            isDoSomeThing.element = true
                                        }
                                    }

                                    override fun onAdClose() {
                                        // 广告关闭时的回调
                                        if (!isDoSomeThing.element) {
                                            isDoSomeThing.element = true
                                        }
                                    }

                                    override fun onVideoComplete() {
                                        // 视频播放完成的回调
                                        if (!isDoSomeThing.element) {
                                            isDoSomeThing.element = true
                                        }
                                    }

                                    override fun onSkippedVideo() {
                                        AGPayUtils.showVipTips(activity)
                                    }
                                })
                            }

                            override fun onFullScreenVideoCached() {
                                // 视频缓存成功的回调
                            }

                            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                                // 缓存成功时的回调
                            }
                        })
                }
            }

            else -> {}
        }
        // For the insert path, this is the single dismiss point for every branch that didn't
        // return early.
        bottomSheetDialog.dismiss()
    }

    /**
     * 用户触发退出应用
     * @param activity 当前的activity
     * @param bottomSheetDialog BottomSheetDialog
     * @param view 当前点击的按钮
     */
    private fun exitAppAction(activity: Activity, bottomSheetDialog: BottomSheetDialog, view: View) {
        val ttAdManager: TTAdManager? = TTAdSdk.getAdManager()
        if (ttAdManager == null) {
            activity.finish()
        } else {
            // 没有弹出安装提示时直接退出
            if (!ttAdManager.tryShowInstallDialogWhenExit(activity
                ) { activity.finish() }) {
                activity.finish()
            }
        }
        // 关闭对话框
        bottomSheetDialog.dismiss()
    }

    /**
     * 用户触发分享应用
     * @param activity 当前的activity
     * @param bottomSheetDialog BottomSheetDialog
     * @param view 当前点击的按钮
     */
    private fun shareAppAction(activity: Activity, bottomSheetDialog: BottomSheetDialog, view: View) {
        SettingUtils.shareMyApp(activity)
        bottomSheetDialog.dismiss()
    }
}
