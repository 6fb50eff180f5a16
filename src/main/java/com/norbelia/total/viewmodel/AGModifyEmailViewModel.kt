/*
 * Drives the change-email screen. sendEmailCode asks userApi for a code tagged "modify_email". On
 * success it marks CodeSent and starts a 60-second countdown. modifyEmail then submits the email
 * and code to mRepository, moving modificationState to Loading and then Success. The current user
 * is read from UserSession once at construction, and every request's finalOp calls
 * resetModificationState to set the state back to Idle.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.utils.UserSession
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import toast.ToastUtils

/**
 * 修改邮箱
 */
@HiltViewModel
class AGModifyEmailViewModel @Inject constructor(
    private val application: Application,
    private val mRepository: AccountAndSafeApi,
    private val mBottomRepository: AGBottomApi,
    private val userApi: AGUserApi
) : BaseNetViewModel() {

    /**
     * Only this class writes the state; the UI observes the read-only modificationState.
     */
    private val _modificationState = MutableStateFlow<ModificationState>(ModificationState.Idle)
    val modificationState: StateFlow<ModificationState> = _modificationState

    private val _userInfo = MutableStateFlow<AGV2UserInfo?>(null)
    val userInfo: StateFlow<AGV2UserInfo?> = _userInfo

    /**
     * Seconds left before another code may be requested; 0 means no countdown is running.
     */
    private val _countdown = MutableStateFlow(0)
    val countdown: StateFlow<Int> = _countdown

    init {
        // Read once at construction; nothing else in this class updates userInfo.
        _userInfo.value = UserSession.currentUser()
    }

    /**
     * Counts 60, 59 … 0, one step per delay(1000), inside viewModelScope, so the loop ends when
     * the ViewModel is cleared.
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


    fun modifyEmail(email: String, code: String) {
        // Loading is set inside the request lambda, so it is raised when the request block runs.
        // The body map carries the keys "email" and "code".
        launchNetRequest(
            request = {
                _modificationState.value = ModificationState.Loading
                mRepository.modifyEmail(mapOf("email" to email, "code" to code))
            },
            success = {
                _modificationState.value = ModificationState.Success
            },
            finalOp = { _, _ ->
                resetModificationState()
            }
        )
    }

    /**
     * 重置修改状态
     */
    fun resetModificationState() {
        _modificationState.value = ModificationState.Idle
    }

    fun sendEmailCode(email: String) {
        // "modify_email" is the purpose passed with the address; finalOp shows the received
        // message as a toast before resetting to Idle.
        launchNetRequest(
            request = {
                userApi.sendEmailCode(email, "modify_email")
            },
            success = {
                _modificationState.value = ModificationState.CodeSent
                startCountdown()
            },
            finalOp = { code, message ->
                ToastUtils.show(message)
                resetModificationState()
            }
        )
    }
}
