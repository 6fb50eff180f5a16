package com.norbelia.total.activity.receipt

import com.norbelia.total.activity.integral.IntegralListActivity

/** The user's shipping addresses. */
class ReceiptListActivity : IntegralListActivity() {
    override fun load() = viewModel.list({ getAllReceipts() }) { receipts ->
        show(receipts.map { "${it.name} ${it.phone} ${it.address}" })
    }
}
