/*
 * An Activity whose back key needs two presses within 2000 ms to quit. The first press shows a
 * toast and records the time, and a second press in time finishes the activity and ends the
 * process with System.exit(0).
 */
package com.norbelia.total.utils

import android.app.Activity
import android.view.KeyEvent
import toast.ToastUtils

class ExitActivityUtil : Activity() {
    private var exitTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.show("再按一次退出程序")
                exitTime = System.currentTimeMillis()
            } else {
                finish()
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
