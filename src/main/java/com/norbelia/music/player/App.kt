package com.norbelia.music.player

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.norbelia.music.player.wxapi.WXComponent
import com.norbelia.total.AGBase
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * The app: starts the vendor framework (debug builds write their log file).
 */
class App : Application(), GeneratedComponentManagerHolder {
    /** The component the WeChat entries are injected from. */
    private val component = WXComponent()

    override fun componentManager() = GeneratedComponentManager<Any> { component }

    override fun generatedComponent(): Any = component

    override fun onCreate() {
        super.onCreate()
        AGBase.init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    companion object {
        @JvmStatic
        fun getContext(): Context = AGBase.mContext
    }
}
