package com.norbelia.total.activity.order

import com.norbelia.total.activity.integral.IntegralListActivity

/** The user's goods orders. */
class AGOrderListActivity : IntegralListActivity() {
    override fun load() = viewModel.list({ getAllOrders() }) { orders -> show(orders.map { "${it.goodsName} ${it.status}" }) }
}
