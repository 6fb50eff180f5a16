package com.norbelia.total.activity.login

import android.content.Intent
import android.os.Bundle
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.LoginHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * WeChat's login answer: an accepted login finishes through the sign-in; any other answer ends here.
 */
abstract class BaseWXLoginEntryActivity : AGBaseActivity(), IWXAPIEventHandler, GeneratedComponentManagerHolder {
    lateinit var api: IWXAPI

    /** Sets the members from the app's component; the generated subclass does it. */
    protected abstract fun injectIfNeeded()

    override fun componentManager(): GeneratedComponentManager<*> = (application as GeneratedComponentManagerHolder).componentManager()

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) return
        LoginHelper.with(this).setLoginCallback(object : LoginCallback {
            override fun onSuccess(userInfo: AGV2UserInfo) {}

            override fun onFailure(status: LoginFailedStatus) {}
        }).start()
    }
}
