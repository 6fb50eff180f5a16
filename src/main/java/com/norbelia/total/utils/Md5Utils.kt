package com.norbelia.total.utils

import java.security.MessageDigest

object Md5Utils {
    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
