package com.norbelia.total.utils

object PhoneUtils {
    /** A mainland mobile number: 11 digits starting 13 to 19. */
    fun isValid(phone: String) = ContactValidator.isPhone(phone)
}
