package com.norbelia.total.viewmodel

import com.norbelia.total.bean.IntegralInfo
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AGIntegralApi
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The points screens' calls: one value or list each, and the exchanges, whose outcome is told
 * by message.
 */
@HiltViewModel
open class AGIntegralViewModel @Inject constructor(protected val api: AGIntegralApi) : BaseNetViewModel() {
    fun info(onResult: (IntegralInfo) -> Unit) {
        launchNetRequest({ api.getInfo() }, { onResult(it.data) })
    }

    fun <T> list(request: suspend AGIntegralApi.() -> NetDataResponse<List<T>>, onResult: (List<T>) -> Unit) {
        launchNetRequest({ api.request() }, { onResult(it.data) })
    }

    /** onDone gets "" on success, the server's message otherwise. */
    fun exchange(request: suspend AGIntegralApi.() -> NetResponse, onDone: (String) -> Unit) {
        launchNetRequest({ api.request() }, { onDone("") }, { _, message -> onDone(message) })
    }
}
