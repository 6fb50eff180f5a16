package com.norbelia.total.viewmodel

import android.content.Context
import com.norbelia.total.R
import com.norbelia.total.interfacee.net.AGIntegralApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The withdrawable points and a withdraw request's outcome.
 */
@HiltViewModel
class AGWithdrawViewModel @Inject constructor(api: AGIntegralApi) : AGIntegralViewModel(api) {
    private val _balance = MutableStateFlow<Int?>(null)
    /** Null until loaded; the server refuses it while nobody is signed in. */
    val balance: StateFlow<Int?> = _balance

    private val _message = MutableStateFlow("")
    val message: StateFlow<String> = _message

    fun refresh(context: Context) {
        _message.value = ""
        info { _balance.value = it.withdrawable }
    }

    fun withdraw(context: Context, amount: Int) {
        exchange({ withdraw(mapOf("integral" to amount)) }) {
            _message.value = it.ifEmpty { context.getString(R.string.withdraw_requested) }
        }
    }
}
