package com.norbelia.total.viewmodel

import com.norbelia.total.bean.FeedbackFilesType
import com.norbelia.total.interfacee.net.AGFeedBackApi
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class AGFeedBackViewModel @Inject constructor(private val api: AGFeedBackApi) : BaseNetViewModel() {

    /** Posts one feedback; onError gets the server's or the network's message. */
    fun feedBack(
        packageName: String, content: String, extraInfo: String, userId: String, deviceId: String,
        appVersion: String, deviceModel: String, locale: String, category: String,
        files: List<FeedbackFilesType>, onSuccess: () -> Unit, onError: (String) -> Unit,
    ) {
        val body = mapOf(
            "packageName" to packageName, "content" to content, "extraInfo" to extraInfo, "userId" to userId,
            "deviceId" to deviceId, "appVersion" to appVersion, "deviceModel" to deviceModel, "locale" to locale,
            "category" to category, "files" to files,
        )
        launchNetRequest({ api.feedBack(body) }, { onSuccess() }, { _, message -> onError(message) })
    }

    fun feedbackList(deviceId: String, onSuccess: (List<Map<String, Any>>) -> Unit) {
        launchNetRequest({ api.feedbackList(deviceId) }, { onSuccess(it.data) })
    }
}
