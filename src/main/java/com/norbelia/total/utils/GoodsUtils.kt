/*
 * Turns a unit amount into a whole-number total at 1000 units per 1.0 of amount, and adds a
 * percentage platform fee only when draw_square is 1.
 */
package com.norbelia.total.utils

import com.norbelia.total.bean.Goods

object GoodsUtils {
    private const val TAG = "GoodsUtils"


    /**
     * 计算实际的价格
     */
    fun getRealPrice(
        amount: Float,
        data: Goods,
        num: Int = 1,
    ): Long {
        // For example, amount 1.5, num 2 and platform_fee 10 give 1.5*2*1000*110 = 330000,
        // truncated to Long and divided by 100 to give 3300. Draw_square 0, or any other value,
        // gives 3000.
        if (data.draw_square == 1) {
            // platform_fee 为百分比，加收平台费
            return (amount * num * 1000 * (data.platform_fee + 100)).toLong() / 100
        }
        else if (data.draw_square == 0) {
            return (amount * num * 1000).toLong()
        }
        return (amount * num * 1000).toLong()
    }
}
