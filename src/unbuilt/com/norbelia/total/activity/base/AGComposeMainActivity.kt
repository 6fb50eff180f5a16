/*
 * Main screen that gives a VIP loader to the ad menu. The loader reports user info to
 * userInfoCallback and login failures to LoginFailedToast. Back presses go to AdMenuHelper,
 * because the enabled callback replaces the default back handling.
 */
package com.norbelia.total.activity.base

import account.AccountState
import admenu.AdMenuHelper
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.net.JustOneNet
import com.norbelia.total.utils.AppConfig
import com.norbelia.total.utils.VipHelper
import com.norbelia.total.utils.VipLoaderFactory
import com.kongzue.dialogx.interfaces.BaseDialog

open class AGComposeMainActivity : Hilt_AGComposeMainActivity() {

    /**
     * 用户信息回调
     */
    private val userInfoCallback: (AGV2UserInfo) -> Unit = { info ->
        if (info.isVip) {
            VipHelper.applyVip(this)
            JustOneNet.initAll(this)
            BaseDialog.cleanAll()
        } else {
            JustOneNet.giveUserOneDayVip(this) {
                VipHelper.applyVip(this)
                BaseDialog.cleanAll()
            }
        }
    }

    private val vipLoader = VipLoaderFactory.create(
        this,
        userInfoCallback,
        LoginFailedToast
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdMenuHelper.setup(this, vipLoader)
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AdMenuHelper.onBackPressed(this@AGComposeMainActivity)
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // Each return to this screen by a logged-in VIP user clears any open dialogs, such as ones
        // left by another screen.
        if (AccountState.isLoggedIn() && AppConfig.isVip()) {
            BaseDialog.cleanAll()
        }
    }

}
