/*
 * A base activity that hands each intent it gets to the injected WeChat API, with itself as the
 * event handler, and closes right after its first creation. The component accessors reach Hilt's
 * generated component through the application. Subclasses must provide injectIfNeeded and onResp.
 */
package wxentry

import android.content.Intent
import android.os.Bundle
import com.norbelia.total.activity.base.AGBaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * A WeChat entry: hands WeChat's intent to the API, whose answer reaches onResp, then ends. The
 * app's component injects the API.
 */
abstract class WXEntryBase : AGBaseActivity(), IWXAPIEventHandler, GeneratedComponentManagerHolder {
    /**
     * Must be set before onCreate reaches handleIntent, because reading a lateinit before that
     * throws.
     */
    lateinit var api: IWXAPI

    /** Sets the members from the app's component; the generated subclass does it. */
    protected abstract fun injectIfNeeded()

    /**
     * Casts the application, so this fails unless the application is a
     * GeneratedComponentManagerHolder.
     */
    override fun componentManager(): GeneratedComponentManager<*> = (application as GeneratedComponentManagerHolder).componentManager()

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A later intent is handled the same way but does not finish the activity.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}
}
