package com.norbelia.total.viewmodel

import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.utils.UserSession
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The signed-in user as the server holds it.
 */
@HiltViewModel
class AGUserViewModel @Inject constructor(private val api: AGUserApi) : BaseNetViewModel() {
    private val _userInfo = MutableStateFlow(UserSession.currentUser())
    val userInfo: StateFlow<AGV2UserInfo?> = _userInfo

    fun getUserInfo() {
        launchNetRequest({ api.getUserInfo() }, {
            _userInfo.value = it.data
            UserSession.signedIn(it.data)
        })
    }

    /** key is the uploaded picture's key in the file store. */
    fun changeAvatar(key: String) {
        launchNetRequest({ api.changeAvatar(mapOf("avatar" to key)) }, { getUserInfo() })
    }
}
