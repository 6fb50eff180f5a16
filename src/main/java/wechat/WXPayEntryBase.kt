package wechat

/**
 * The Kotlin side of the WeChat pay entry, whose stability the entry re-exposes.
 */
open class WXPayEntryBase
