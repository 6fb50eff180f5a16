package com.norbelia.total.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.viewmodel.AGFeedBackViewModel

/**
 * The feedback this device has sent, as the server holds it, newest last.
 */
class AGFeedBackListActivity : AGBaseActivity() {
    private val viewModel by viewModels<AGFeedBackViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        setContentView(list)
        viewModel.feedbackList(DeviceUtils.getDeviceId(this)) { items ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items.map { it["content"].toString() })
        }
    }
}
