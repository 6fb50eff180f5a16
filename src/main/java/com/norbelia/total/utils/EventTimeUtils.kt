/*
 * Runs onTime at most once per 24 hours for each event name and stores that firing time in the
 * default MMKV store under the name; other calls run onNoTime.
 */
package com.norbelia.total.utils

import com.tencent.mmkv.MMKV

class EventTimeUtils {
    companion object {
        fun today(
            enventName: String,
            onTime: () -> Unit,
            onNoTime: () -> Unit
        ) {

            val rtime = MMKV.defaultMMKV().decodeLong(enventName, 0)

            val time = System.currentTimeMillis()


            // An unset key decodes to 0, so the first call fires. 60*60*24*1000 is 86,400,000 ms.
            if (time - rtime > (60 * 60 * 24 * 1000)) {
                onTime()
                MMKV.defaultMMKV().encode(enventName, time)
            } else {
                onNoTime()
            }
        }
    }
}
