package com.norbelia.total.utils

import com.norbelia.total.net.retrofit.GranaryConfig

object ChannelUtils {
    /** Whether the manifest's channel (UMENG_CHANNEL) is Google Play. */
    fun isGooglePlay() = ManifestUtils.getMetadata(GranaryConfig.app, "UMENG_CHANNEL").equals("google", ignoreCase = true)
}
