package com.norbelia.music.player

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.norbelia.total.AGBase

/**
 * The app: starts the vendor framework (debug builds write their log file).
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AGBase.init(this, applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }

    companion object {
        @JvmStatic
        fun getContext(): Context = AGBase.mContext
    }
}
