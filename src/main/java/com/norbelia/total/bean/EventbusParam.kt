package com.norbelia.total.bean

/**
 * Events posted on EventBus.
 */
class EventbusParam {
    /** The app's language changed: open pages recreate themselves. */
    class LanguageChanged
}
