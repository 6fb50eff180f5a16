package com.norbelia.total.activity.integral

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.viewModels
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGIntegralViewModel
import toast.ToastUtils

/**
 * A points screen: one list, loaded from the server each time the screen shows.
 */
abstract class IntegralListActivity : AGBaseActivity() {
    protected val viewModel by viewModels<AGIntegralViewModel>()
    protected lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = ListView(this)
        setContentView(list)
        // a load the server refuses, e.g. while nobody is signed in
        viewModel.netErText.observe(this) { ToastUtils.show(it) }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    protected abstract fun load()

    protected fun show(rows: List<String>) {
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    /** Tells the outcome of an exchange: done, or the server's refusal. */
    protected fun report(message: String) {
        if (message.isEmpty()) ToastUtils.show(R.string.exchange_done) else ToastUtils.show(message)
    }
}

/** The points total. */
class IntegralActivity : IntegralListActivity() {
    override fun load() = viewModel.info { show(listOf(getString(R.string.integral_total, it.integral))) }
}

/** The points history. */
class IntegralDetailActivity : IntegralListActivity() {
    override fun load() = viewModel.list({ historyList() }) { records -> show(records.map { "${it.title} ${it.integral}" }) }
}

/** The points and VIP bought with them; tapping the VIP row buys it. */
class ExchangeVipActivity : IntegralListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.setOnItemClickListener { _, _, position, _ ->
            if (position == 1) viewModel.exchange({ createVipOrder() }, ::report)
        }
    }

    override fun load() = viewModel.info {
        show(listOf(getString(R.string.integral_total, it.integral), getString(R.string.exchange_vip)))
    }
}
