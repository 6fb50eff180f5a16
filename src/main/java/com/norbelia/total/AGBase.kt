/*
 * Sets up app-wide services once at startup from the Application passed to init, and keeps that
 * context and a debug flag in singleton fields for later use. init stores the flag first, then
 * starts the toast, dialog, key-value store and analytics libraries, builds the shared HTTP client
 * and the network config, and starts logging. Logging setup runs on an IO thread and reads the
 * stored debug flag. It also installs the app-wide refresh header and footer factories, so
 * pull-to-refresh layouts created afterwards get them.
 */
package com.norbelia.total

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import com.norbelia.total.net.retrofit.GranaryConfig
import com.norbelia.total.net.retrofit.exception.MyCrashHandler
import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.ManifestUtils
import com.huawei.openalliance.ad.inter.HiAd
import com.kongzue.dialogx.DialogX
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.zhy.http.okhttp.OkHttpUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import toast.ToastUtils

/**
 * 基础类
 */
object AGBase {

    /**
     * 上下文
     */
    lateinit var mContext: Application

    /**
     * Selects the logging mode in setupLogging and initLog; set only by init and false until then.
     */
    var mDebug: Boolean = false

    /**
     * setupLogging runs asynchronously on the IO scheduler, so init returns before old logs are
     * deleted or the crash handler is registered; the ad SDK log setup below runs synchronously on
     * the calling thread.
     */
    private fun initLog(mContext: Application) {
        // 在后台线程中初始化日志
        Observable.fromCallable<Any> { setupLogging(mContext) }.subscribeOn(Schedulers.io()).subscribe()

        HiAd.getInstance(mContext).initLog(mDebug, Log.INFO)
    }

    /**
     * 初始化OkHttpUtils
     */
    private fun initOKHttpUtils() {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // Connect and read timeouts are both 20 s; the write timeout stays at OkHttp's default.
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS)
        OkHttpUtils.initClient(builder.build())
    }

    /**
     * mDebug and mContext are assigned before anything else because initLog and setupLogging read
     * mDebug.
     */
    fun init(context: Application, mDebug: Boolean = false) {

        this.mDebug = mDebug

        this.mContext = context


        MultiDex.install(context)
        ToastUtils.init(context)
        DialogX.init(context)
        MMKV.initialize(context)
        // The analytics app key and channel come from manifest meta-data entries, so both must be
        // declared there.
        UMConfigure.preInit(context, ManifestUtils.getMetadata(context, "UMENG_APPKEY"), ManifestUtils.getMetadata(context, "UMENG_CHANNEL"))


        initOKHttpUtils()

        //初始化网络请求工具类
        GranaryConfig.init(context, mDebug)

        //初始化日志服务
        initLog(context)
        // These factories are global, so any SmartRefreshLayout created before init runs misses
        // them.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout -> createRefreshHeader(context, layout) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> createRefreshFooter(context, layout) }
    }

    private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
        // Assumes the layout is a SmartRefreshLayout; any other RefreshLayout throws ClassCastException.
        val refreshLayout = layout as SmartRefreshLayout
        // These are color resource ids, not color values, which is why setPrimaryColorsId takes
        // them.
        val colors = intArrayOf(R.color.color_main,
            android.R.color.white )
        refreshLayout.setPrimaryColorsId(*colors)
        return MaterialHeader(context, null)
    }

    private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
        return ClassicsFooter(context).setDrawableSize(
            20f
        )
    }

    /**
     * Old log files are deleted before any new stream is opened. Debug mode logs from verbose
     * level and opens a file stream in the log directory. Release mode keeps only warnings and
     * above and opens no stream. The crash handler is registered in both modes.
     */
    private fun setupLogging(application: Application) {
        //这里删除旧的log
        AGFileUtils.deleteOldLogFile(application)

        //日志模式
        if (mDebug) {
            AGLogger.currentLevel = AGLogger.V
            AGLogger.currentStage = AGLogger.DEBUG
            AGLogger.createStream(AGFileUtils.getLogDir(application))
        } else {
            AGLogger.currentLevel = AGLogger.W
            AGLogger.currentStage = AGLogger.RELEASE
        }

        MyCrashHandler.getInstance().register(application, AGFileUtils.getCrashDir(application))
    }
}
