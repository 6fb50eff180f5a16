/*
 * Handles payment result messages on the thread whose Looper was current when the handler was
 * created. Status 9000 and status 6001 each pass a string resource to m_2.c, and only 9000 also
 * calls AnGuoParams.queryVipOrder. The activity is held through a weak reference, so a pending
 * message does not keep it alive.
 */
package com.norbelia.total.hander

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.norbelia.total.R
import com.norbelia.total.bean.PayResult
import com.norbelia.total.utils.AGLogger
import com.norbelia.total.utils.AnGuoParams
import P1.m_2
import java.lang.ref.WeakReference

class PayHandler(activity: Activity) : Handler() {

    private val TAG = "PayHandler"
    var activityWeakReference: WeakReference<Activity>

    init {
        activityWeakReference = WeakReference(activity)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val activity = activityWeakReference.get()
        when (msg.what) {
            // payment result message
            1001 -> {
                // msg.obj must be a String-to-String map; any other type throws ClassCastException
                // here.
                @Suppress("UNCHECKED_CAST")
                val result = PayResult(msg.obj as Map<String, String>)
                val resultInfo = result.result
                val resultStatus = result.resultStatus
                AGLogger.e(TAG, "result:${result.result}")
                AGLogger.e(TAG, "resultStatus:${result.resultStatus}")
                AGLogger.e(TAG, "resultStatus:$result")
                when (resultStatus) {
                    // 判断resultStatus 为9000则代表支付成功
                    "9000" -> {
                       m_2.c(R.string.pay_success)
                        AnGuoParams.queryVipOrder()
                    }
                    "6001" -> {
                        m_2.c(R.string.pay_failed)
                    }
                    else -> {}
                }
            }
        }


    }
}
