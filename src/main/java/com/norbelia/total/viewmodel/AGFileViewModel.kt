package com.norbelia.total.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.norbelia.total.interfacee.net.AGFileApi
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import java.io.File
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

@HiltViewModel
class AGFileViewModel @Inject constructor(private val api: AGFileApi) : BaseNetViewModel() {

    /**
     * Streams the file to the file store under key, reporting the percentage sent on the main
     * thread; onSuccess gets the key the store answers.
     */
    fun uploadFileByBig(
        context: Context, owner: LifecycleOwner, file: File, key: String,
        onSuccess: (String) -> Unit, onFail: (String) -> Unit, onProgress: (Int) -> Unit,
    ) {
        val main = Handler(Looper.getMainLooper())
        val body = object : RequestBody() {
            override fun contentType() = "application/octet-stream".toMediaType()

            override fun contentLength() = file.length()

            override fun writeTo(sink: BufferedSink) {
                var sent = 0L
                file.source().use { source ->
                    while (true) {
                        val read = source.read(sink.buffer, 64 * 1024)
                        if (read < 0) break
                        sink.flush()
                        sent += read
                        val percent = (sent * 100 / file.length().coerceAtLeast(1)).toInt()
                        main.post { onProgress(percent) }
                    }
                }
            }
        }
        launchNetRequest({ api.upload(key, body) }, { onSuccess(it.data) }, { _, message -> onFail(message) })
    }

    fun deleteFile(key: String, onSuccess: () -> Unit, onFail: (String) -> Unit) {
        launchNetRequest({ api.delete(key) }, { onSuccess() }, { _, message -> onFail(message) })
    }
}
