package com.norbelia.total.activity.login

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.LoginHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import wxentry.WXEntryBase

/**
 * WeChat's login answer: an accepted login finishes through the sign-in; any other answer ends here.
 */
abstract class BaseWXLoginEntryActivity : WXEntryBase() {
    override fun onResp(resp: BaseResp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) return
        LoginHelper.with(this).setLoginCallback(object : LoginCallback {
            override fun onSuccess(userInfo: AGV2UserInfo) {}

            override fun onFailure(status: LoginFailedStatus) {}
        }).start()
    }
}
