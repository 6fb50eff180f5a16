/*
 * Shows short toasts against the application context saved by init.
 */
package toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * The app's short toasts; init runs at start-up (AGBase.init).
 */
object ToastUtils {
    /**
     * Set by init. Calling show before init throws, because the property is lateinit.
     */
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        // Only the application context is kept, so this object holds no activity alive.
        appContext = context.applicationContext
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(@StringRes id: Int) {
        show(appContext.getText(id))
    }
}
