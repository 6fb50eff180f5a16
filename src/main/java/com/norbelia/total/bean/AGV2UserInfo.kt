package com.norbelia.total.bean

/**
 * The signed-in user.
 */
data class AGV2UserInfo(
    val id: String = "",
    val nickname: String = "",
    val avatar: String = "",
    val phone: String = "",
    val email: String = "",
)
