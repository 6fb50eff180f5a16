/*
 * Checks behaviour that AGBaseActivity gives every subclass: the loading dialog, recreation on a
 * language-change event, and building injected view models. A minimal Page subclass records each
 * created instance in the companion, so a test can find the page that replaced a recreated one.
 */
package com.norbelia.total.activity.base

import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.norbelia.total.R
import com.norbelia.total.bean.EventbusParam
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AGBaseActivityTest {
    class Page : AGBaseActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Set after super.onCreate, so latest always points at the newest page, including one
            // made by a recreate.
            latest = this
        }
    }

    @Test
    fun loadingDialogShowsItsTextAndIsDismissed() {
        val page = Robolectric.buildActivity(Page::class.java).setup().get()
        page.showLoadingText("Uploading")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Uploading", dialog.findViewById<TextView>(R.id.V2)!!.text.toString())

        page.showLoadingText("Uploading:40%")  // the same dialog takes the new text
        assertEquals("Uploading:40%", dialog.findViewById<TextView>(R.id.V2)!!.text.toString())
        page.dismissLoading()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun languageChangeRecreatesThePage() {
        val page = Robolectric.buildActivity(Page::class.java).setup().get()
        EventBus.getDefault().post(EventbusParam.LanguageChanged())
        // Idling the main looper runs any work the event queued there, such as the recreate,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.isDestroyed)
        // The replacement page is a different instance and is still alive.
        assertTrue(latest !== page && !latest!!.isDestroyed)
    }

    companion object {
        /**
         * Static, so it is shared across tests; each Page's onCreate overwrites it.
         */
        var latest: Page? = null
    }

    class InjectedModel @javax.inject.Inject constructor(
        val app: android.app.Application,
        val api: com.norbelia.total.interfacee.net.AGUserApi,
    ) : androidx.lifecycle.ViewModel()

    @Test
    fun injectViewModelsGetTheAppAndTheirApiServices() {
        val page = Robolectric.buildActivity(Page::class.java).setup().get()
        val model = androidx.lifecycle.ViewModelProvider(page)[InjectedModel::class.java]
        assertTrue(model.app === page.application)
        /**
         * Checks only that the API is a dynamic proxy, not which service it serves.
         */
        assertTrue(java.lang.reflect.Proxy.isProxyClass(model.api.javaClass))
    }
}
