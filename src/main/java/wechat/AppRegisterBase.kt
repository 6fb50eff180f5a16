/*
 * On any broadcast it receives, registers the manifest's app id with a newly built WeChat API.
 */
package wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Registers the app with WeChat when WeChat asks for it (its refresh broadcast).
 */
open class AppRegisterBase : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        WeChat.createApi(context).registerApp(WeChat.appId(context))
    }
}
