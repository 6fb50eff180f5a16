package com.norbelia.total.utils

/**
 * Format checks of the contact a feedback leaves.
 */
object ContactValidator {
    fun isPhone(text: String) = Regex("1[3-9]\\d{9}").matches(text)

    fun isEmail(text: String) = Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+").matches(text)

    /** A WeChat id: 6 to 20 letters, digits, '_' or '-', starting with a letter. */
    fun isWeChat(text: String) = Regex("[a-zA-Z][-\\w]{5,19}").matches(text)

    fun isQQ(text: String) = Regex("[1-9]\\d{4,10}").matches(text)
}
