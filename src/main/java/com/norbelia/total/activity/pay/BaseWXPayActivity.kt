package com.norbelia.total.activity.pay

import android.content.Intent
import android.os.Bundle
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import toast.ToastUtils

/**
 * WeChat's pay answer: paid only when the answer says so, unpaid otherwise.
 */
abstract class BaseWXPayActivity : AGBaseActivity(), IWXAPIEventHandler, GeneratedComponentManagerHolder {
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
        ToastUtils.show(if (resp.errCode == BaseResp.ErrCode.ERR_OK) R.string.pay_paid else R.string.pay_unpaid)
    }
}
