package com.norbelia.total.bean

/** The user's points; withdrawable is the part that may be cashed out. */
data class IntegralInfo(val integral: Int = 0, val withdrawable: Int = 0)

/** One change of the points, e.g. ("签到", 10). */
data class IntegralRecord(val title: String = "", val integral: Int = 0)

data class GoodsOrder(val id: Long = 0, val goodsName: String = "", val status: String = "")

/** A shipping address. */
data class Receipt(val name: String = "", val phone: String = "", val address: String = "")
