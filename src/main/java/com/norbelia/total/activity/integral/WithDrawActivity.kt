/*
 * Hosts the Compose withdraw screen and loads its data through an activity-scoped
 * AGWithdrawViewModel. onCreate hands WithdrawScreen the view model plus the onSuccess and
 * onFailure of a login callback. A successful login reloads the data, and a failed one shows the
 * login-failed toast.
 */
package com.norbelia.total.activity.integral

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.norbelia.total.R.string as Strings
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.LoginUtils
import com.norbelia.total.utils.StatusBarUtils
import com.norbelia.total.viewmodel.AGWithdrawViewModel
import toast.ToastUtils
import ui.WithdrawScreen

class WithDrawActivity : AGBaseActivity() {

    /**
     * viewModels() creates the view model lazily on first access and keeps it across configuration
     * changes of this activity.
     */
    private val viewModel: AGWithdrawViewModel by viewModels()

    private val loginCallback = LoginUtils.createCallback(
        this,
        { onLoginSuccess(this, it) },
        ::onLoginFailure
    )

    private fun onLoginSuccess(target: WithDrawActivity, userInfo: AGV2UserInfo) {
        target.refreshData()
    }

    private fun onLoginFailure(status: LoginFailedStatus) {
        ToastUtils.show(Strings.loginFailed)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBar(this)

        setContent {
            WithdrawScreen(
                this,
                viewModel,
                loginCallback::onSuccess,
                loginCallback::onFailure
            )
        }

        // Runs once per creation, separate from the reload that a successful login triggers
        // through loginCallback.
        refreshData()
    }

    private fun refreshData() {
        viewModel.refresh(this)
    }
}
