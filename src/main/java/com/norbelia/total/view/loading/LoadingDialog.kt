package com.norbelia.total.view.loading

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.norbelia.total.R

/**
 * A non-cancelable spinner with an optional text (id V2).
 */
class LoadingDialog(context: Context, text: String?) : Dialog(context) {
    init {
        setContentView(R.layout.ag_dialog_loading)
        setCancelable(false)
        findViewById<TextView>(R.id.V2)?.text = text
    }

    class Build(private val context: Context) {
        private var text: String? = null

        fun loadingText(text: String?): Build {
            this.text = text
            return this
        }

        fun build() = LoadingDialog(context, text)
    }
}
