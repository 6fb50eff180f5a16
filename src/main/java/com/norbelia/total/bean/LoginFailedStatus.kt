package com.norbelia.total.bean

/**
 * Why a sign-in did not finish.
 */
enum class LoginFailedStatus {
    CANCELED, FAILED
}
