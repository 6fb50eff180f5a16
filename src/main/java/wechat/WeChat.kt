/*
 * Builds the WeChat open SDK API for the app id read from manifest metadata, and looks the id up
 * again on every call.
 */
package wechat

import android.content.Context
import com.norbelia.total.utils.ManifestUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The WeChat API for this app, whose id is the manifest's WX_APP_ID.
 */
object WeChat {
    fun appId(context: Context) = ManifestUtils.getMetadata(context, "WX_APP_ID")

    @JvmStatic
    fun createApi(context: Context): IWXAPI = WXAPIFactory.createWXAPI(context, appId(context), false)
}
