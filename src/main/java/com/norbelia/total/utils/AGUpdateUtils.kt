/*
 * Builds the version-check URL from the server base URL, the android market type and the app's
 * package name, then passes it to an Updater for the activity.
 */
package com.norbelia.total.utils

import android.app.Activity

import com.norbelia.total.net.retrofit.constant.ServerUrlConfig

import update.Updater

object AGUpdateUtils {
    /**
     * url 为检查新版本信息接口
     */
    fun update(activity: Activity) {

        val url =
            ServerUrlConfig.getAnguoUrl() + "/api/v1/open/app/admin/update" + "?market_type=android&package_name=" + activity.packageName
        val builder = Updater.newBuilder(activity)
        builder.setUrl(url)
        builder.update()

    }
}
