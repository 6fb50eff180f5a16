/*
 * Checks the update flow end to end. A release is posted to a local API server,
 * AGUpdateUtils.update asks that server, and the dialog's positive button starts a view intent for
 * the release's download URL.
 */
package com.norbelia.total.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.norbelia.total.R
import com.norbelia.total.TestSupport
import com.norbelia.total.common.ApiConstant
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AGUpdateUtilsTest {
    class Page : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            // Set before super.onCreate, since AppCompat reads the theme while setting up the
            // activity.
            setTheme(R.style.c)
            super.onCreate(savedInstanceState)
        }
    }

    /**
     * A fresh server for each test, listening on a free loopback port and closed after the test.
     */
    private val server = ApiServer()

    @After
    fun stop() = server.close()

    @Test
    fun aNewerReleaseIsOfferedAndItsButtonOpensTheDownload() {
        val activity: Activity = Robolectric.buildActivity(Page::class.java).setup().get()
        // Points the app's requests at this server, which must happen before update runs.
        ServerUrlConfig.setCustomUrl(activity, server.url())
        (URL(server.url() + "/" + ApiConstant.AppApi.UPDATE).openConnection() as HttpURLConnection).run {
            // Posting the release stores it under its package name; version_code 2 is taken to be
            // above the build's own code, so the release counts as newer.
            requestMethod = "POST"
            doOutput = true
            outputStream.use {
                it.write("""{"package_name":"${activity.packageName}","version_code":2,"version_name":"1.1",
                    "content":"Faster library","download_url":"https://example.invalid/app.apk"}""".toByteArray())
            }
            // Reading the response makes HttpURLConnection send the request and wait for the
            // reply, so the release is stored before update runs.
            inputStream.close()
        }

        AGUpdateUtils.update(activity)
        // Polled, since the check goes over the network before the dialog shows.
        TestSupport.until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs queued main-thread work so that the button's start of the download activity is
        // recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.invalid/app.apk"), opened.data)
    }
}
