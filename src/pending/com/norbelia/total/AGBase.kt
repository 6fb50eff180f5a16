package com.norbelia.total

import P1.m_2
import V2.a_2
import Z2.b_2
import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.norbelia.total.net.retrofit.GranaryConfig
import com.norbelia.total.net.retrofit.exception.MyCrashHandler
import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.ManifestUtils
import com.huawei.openalliance.ad.inter.HiAd
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.TimeUnit
import s2.c_2
import s2.d_2
import s2.f_2
import x3.D_2

/**
 * 基础类
 */
object AGBase {

    /**
     * 上下文
     */
    lateinit var mContext: Application

    var mDebug: Boolean = false

    private fun initLog(mContext: Application) {
        // 在后台线程中初始化日志
        val err = b_2<Any> { setupLogging(mContext) }
        err.g(e3.a_2.a()).e(a_2.a(),
            a_2.d,
            a_2.b,
            a_2.a()
        )

        // Ad SDK logging follows the same mDebug flag as the app's own logger.
        HiAd.getInstance(mContext).initLog(mDebug, 4)
    }

    /**
     * 初始化OkHttpUtils
     */
    private fun initOKHttpUtils() {
        val builder: D_2.a_2 = D_2.a_2()
        // Both settings use 20000 ms, which is 20 seconds.
        builder.d(20000L, TimeUnit.MILLISECONDS)
        builder.P(20000L, TimeUnit.MILLISECONDS)
        K2.a_2.f(D_2(builder))
    }

    /**
     * Must run before anything reads mContext, because an uninitialized lateinit property throws
     * when read. mDebug is passed to GranaryConfig and read again inside setupLogging and initLog.
     */
    fun init(context: Application, mDebug: Boolean = false) {

        // Set first so every later step sees the same debug flag.
        this.mDebug = mDebug

        this.mContext = context


        // Installed before the other libraries start, so classes they load from secondary dex
        // files are available.
        MultiDex.install(context)
        m_2.a(context)
        MMKV.j(context)
        UMConfigure.preInit(context, ManifestUtils.getMetadata(context, "UMENG_APPKEY"), ManifestUtils.getMetadata(context, "UMENG_CHANNEL"))


        initOKHttpUtils()

        //初始化网络请求工具类
        GranaryConfig.init(context, mDebug)

        //初始化日志服务
        initLog(context)
        SmartRefreshLayout.x { context, layout -> createRefreshHeader(context, layout) }
        SmartRefreshLayout.w { context, layout -> createRefreshFooter(context, layout) }
    }

    private fun createRefreshHeader(context: Context, layout: f_2): d_2 {
        // Assumes the layout is a SmartRefreshLayout; any other f_2 throws ClassCastException.
        val refreshLayout = layout as SmartRefreshLayout
        val colors = intArrayOf(R.color.color_main,
            android.R.color.white )
        refreshLayout.E(colors)
        val refreshHeader = MaterialHeader(context, null)
         return refreshHeader
    }

    private fun createRefreshFooter(context: Context, layout: f_2): c_2 {
        val footer = ClassicsFooter(context).m(
            20f
        )
        return footer
    }

    /**
     * Old log files are deleted before a new stream is opened, so the fresh log is not removed.
     */
    private fun setupLogging(application: Application) {
        //这里删除旧的log
        AGFileUtils.deleteOldLogFile(application)

        //日志模式
        if (mDebug) {
            AGLogger.setCurrentLevel(5)
            AGLogger.setCurrentStage(1)
            // Only debug mode writes a log stream to the log directory; release mode opens none.
            AGLogger.createStream(AGFileUtils.getLogDir(application))
        } else {
            AGLogger.setCurrentLevel(2)
            AGLogger.setCurrentStage(3)
        }

        // The crash handler is registered in both modes and writes to the crash directory.
        MyCrashHandler.getInstance().register(application, AGFileUtils.getCrashDir(application))
    }
}
