package com.norbelia.total.bean

/**
 * A goods item of the points shop, priced in points: draw_square 1 adds platform_fee percent to
 * its price.
 */
data class Goods(
    var draw_square: Int = 0,
    var platform_fee: Int = 0,
    var id: Long = 0,
    var name: String = "",
    var integral: Int = 0,
)
