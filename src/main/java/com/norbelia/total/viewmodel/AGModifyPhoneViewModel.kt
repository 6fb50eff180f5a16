/*
 * Drives the change-phone screen in two stages. sendVerificationCode rejects a number PhoneUtils
 * finds invalid, then asks mRepository whether it is already registered. Only a free number leads
 * to an SMS request through mBottomRepository and a 60-second countdown. modifyPhoneNumber then
 * submits the phone and code, moving modificationState to Loading and then Success. Failures
 * appear as ModificationState.Error carrying a string resource id. userInfo is loaded from
 * UserSession once, and each request's finalOp calls resetModificationState to set the state back
 * to Idle.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.PhoneUtils
import com.norbelia.total.utils.UserSession
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import com.norbelia.total.R
import toast.ToastUtils

/**
 * 修改手机号
 */
@HiltViewModel
class AGModifyPhoneViewModel @Inject constructor(
    private val application: Application,
    private val mRepository: AccountAndSafeApi,
    private val mBottomRepository: AGBottomApi
) : BaseNetViewModel() {


    /**
     * 修改状态
     * 空闲状态
     * 修改中
     * 验证码已发送
     * 修改成功
     * 错误状态
     */

    private val _modificationState = MutableStateFlow<ModificationState>(ModificationState.Idle)
    /**
     * Read-only view for the UI; only this class changes the backing flow.
     */
    val modificationState: StateFlow<ModificationState> = _modificationState

    private val _userInfo = MutableStateFlow<AGV2UserInfo?>(null)
    val userInfo: StateFlow<AGV2UserInfo?> = _userInfo

    /**
     * Seconds remaining before a new SMS may be requested; 0 means idle.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown

    init {
        _userInfo.value = UserSession.currentUser()
    }


    /**
     * Reached only from sendVerificationCode after the existence check reports the number free.
     * "modify_phone" is sent as the purpose alongside phone and areaCode.
     */
    private fun sendCode(
        phone: String,
        areaCode: String,
    ) {
        launchNetRequest(
            request = {
                mBottomRepository.getSms(phone, areaCode, "modify_phone")
            },
            success = {
                _modificationState.value = ModificationState.CodeSent
                startCountdown()
            },
            finalOp =

            { code, message ->
                resetModificationState()
            },

            )

    }

    /**
     * Sets 60, then subtracts one after each one-second delay until 0, within viewModelScope.
     */
    private fun startCountdown() {
        viewModelScope.launch {
            _countdown.value = 60
            while (_countdown.value > 0) {
                delay(1000)
                _countdown.value--
            }
        }
    }

    fun modifyPhoneNumber(phone: String, code: String) {
        // Loading is raised inside the request lambda. The body map uses the keys "phone" and
        // "code".
        launchNetRequest(
            request = {
                _modificationState.value = ModificationState.Loading
                mRepository.modifyPhone(mapOf("phone" to phone, "code" to code))
            },
            success = {
                _modificationState.value = ModificationState.Success
            },
            finalOp = { _, _ ->
                resetModificationState()
            },
        )
    }

    /**
     * 重置修改状态
     */
    fun resetModificationState() {
        _modificationState.value = ModificationState.Idle
    }

    fun sendVerificationCode(phone: String, areaCode: String) {
        // Validation runs before any network call, so an invalid number only shows the
        // phone_format_invalid toast and leaves modificationState as it was.
        if (!PhoneUtils.isValid(phone)) {
            ToastUtils.show(R.string.phone_format_invalid)
            return
        }

        // The existence check sets Loading first, and its result decides whether the SMS is
        // requested at all.
        launchNetRequest(
            request = {
                _modificationState.value = ModificationState.Loading
                mRepository.checkPhoneExist(phone)
            },
            success = {
                val exist = it.data?.exist
                if (exist == false) {
                    // exist == false (number not registered) starts a second launchNetRequest from
                    // inside this success callback, so the SMS request follows the check.
                    sendCode(phone, areaCode)
                } else if (exist == true) {
                    // exist == true yields Error(phone_already_registered); a null data or null
                    // exist falls through to Error(phone_check_failed).
                    _modificationState.value =
                        ModificationState.Error(R.string.phone_already_registered)
                } else {
                    _modificationState.value = ModificationState.Error(R.string.phone_check_failed)
                }
            },
            finalOp = { code, message ->
                resetModificationState()
            },
        )


    }
}
