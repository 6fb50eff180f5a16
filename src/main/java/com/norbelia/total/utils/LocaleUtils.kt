package com.norbelia.total.utils

import android.content.Context

object LocaleUtils {
    /** The language the app shows, as a tag such as "zh-CN". */
    fun getLocale(context: Context): String = context.resources.configuration.locales[0].toLanguageTag()
}
