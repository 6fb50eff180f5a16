package wxentry

/**
 * The Kotlin side of the WeChat login entry, whose stability the entry re-exposes.
 */
open class WXEntryBase
