package com.norbelia.total.activity.goods

import android.os.Bundle
import com.norbelia.total.activity.integral.IntegralListActivity
import com.norbelia.total.bean.Goods

/** The points shop's goods; tapping one orders it. */
class GiftExchangeActivity : IntegralListActivity() {
    private var goods = emptyList<Goods>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list.setOnItemClickListener { _, _, position, _ ->
            viewModel.exchange({ commitOrder(mapOf("goodsId" to goods[position].id)) }, ::report)
        }
    }

    override fun load() = viewModel.list({ getAllGoods() }) {
        goods = it
        show(it.map { item -> "${item.name} ${item.integral}" })
    }
}
