package com.norbelia.total.activity.pay

import com.norbelia.total.R
import com.tencent.mm.opensdk.modelbase.BaseResp
import toast.ToastUtils
import wxentry.WXEntryBase

/**
 * WeChat's pay answer: paid only when the answer says so, unpaid otherwise.
 */
abstract class BaseWXPayActivity : WXEntryBase() {
    override fun onResp(resp: BaseResp) {
        ToastUtils.show(if (resp.errCode == BaseResp.ErrCode.ERR_OK) R.string.pay_success else R.string.pay_failed)
    }
}
