package com.norbelia.total.viewmodel

import com.norbelia.total.R
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class AGChangePasswordViewModel @Inject constructor(private val api: AGUserApi) : BaseNetViewModel() {
    private val _state = MutableStateFlow<ModificationState>(ModificationState.Idle)
    val state: StateFlow<ModificationState> = _state

    fun changePassword(oldPassword: String, newPassword: String, repeat: String) {
        if (newPassword.isEmpty() || newPassword != repeat) {
            _state.value = ModificationState.Error(R.string.password_mismatch)
            return
        }
        _state.value = ModificationState.Loading
        launchNetRequest(
            request = { api.changePassword(mapOf("oldPassword" to oldPassword, "newPassword" to newPassword)) },
            success = { _state.value = ModificationState.Success },
            finalOp = { _, _ -> _state.value = ModificationState.Error(R.string.password_change_failed) },
        )
    }
}
