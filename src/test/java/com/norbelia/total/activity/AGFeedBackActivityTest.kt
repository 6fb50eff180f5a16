/*
 * Exercises the feedback screen end to end against the per-test API server. It covers the content
 * limit and the submit button, contact checks, image uploads into slots, deleting an upload, the
 * body that is sent, the success dialog, the list of sent feedback, and back with a draft. open
 * reaches the screen through the settings menu and keeps its controller in screen, because pick
 * must pause and resume that same activity around the gallery, the way a real hand-off does.
 * Uploads show up in server.files and sent feedback in server.feedback; both are written by
 * background work, so TestSupport.until polls for them.
 */
package com.norbelia.total.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.norbelia.music.player.App
import com.norbelia.music.player.FakeMediaStore
import com.norbelia.total.R
import com.norbelia.total.ApiServerRule
import com.norbelia.total.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AGFeedBackActivityTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    @get:Rule
    val api = ApiServerRule()
    private val server get() = api.server

    @Before
    fun setUp() {
        // ANDROID_ID is set to one fixed value before each test, so anything derived from the
        // device id is the same in every run.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5a2c91f0e4b7d388")
    }

    private lateinit var screen: org.robolectric.android.controller.ActivityController<AGFeedBackActivity>

    private fun open(): AGFeedBackActivity {
        val intent = TestSupport.openFromSettingsMenu(R.string.menu_feedback)
        screen = Robolectric.buildActivity(AGFeedBackActivity::class.java, intent).setup()
        return screen.get()
    }

    private fun image(id: Long): String {
        // Each file holds 2048 bytes, all equal to id's low byte, so image(1) and image(2) differ
        // in content, and the row added to FakeMediaStore.images lets the picker find the file.
        val file = File(app.cacheDir, "shot$id.jpg").apply { writeBytes(ByteArray(2048) { id.toByte() }) }
        FakeMediaStore.images += mapOf(MediaStore.Images.Media._ID to id, MediaStore.Images.Media.DATA to file.path)
        return file.path
    }

    /** Taps the free slot, picks the gallery and checks the rows given in the picker. */
    private fun pick(page: AGFeedBackActivity, slot: View, vararg rows: Int) {
        slot.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // This follows the order Android uses when one activity returns to another: the feedback
        // screen pauses while the gallery is in front, resumes after the gallery pauses, and then
        // the gallery is stopped and destroyed.
        screen.pause()
        val gallery = TestSupport.pickInGallery(page, *rows)
        gallery.pause()
        screen.resume()
        gallery.stop().destroy()
    }

    /**
     * Flattens the view tree in pre-order, each view before its descendants.
     */
    private fun views(view: View): List<View> = listOf(view) +
        ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * single fails unless the window holds exactly one ListView.
     */
    private fun list(page: Activity) = views(page.window.decorView).filterIsInstance<ListView>().single()

    private fun button(page: Activity, text: String) =
        views(page.window.decorView).filterIsInstance<android.widget.TextView>().firstOrNull { it.text.toString() == text }

    private fun submit(page: AGFeedBackActivity) {
        page.findViewById<View>(R.id.btn_submit).performClick()
        // Idling runs the work posted by the click before the caller reads toasts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun feedbackWithImagesIsSentAndListed() {
        val page = open()
        val content = page.findViewById<android.widget.EditText>(R.id.et_content)
        val submitButton = page.findViewById<View>(R.id.btn_submit)
        assertFalse(submitButton.isEnabled)
        content.setText("x".repeat(1003))
        // 1003 characters are cut to 1000, the toast names the 3 that were over, and the counter
        // reads 1000/1000.
        assertEquals(1000, content.length())
        assertEquals(page.getString(R.string.content_exceeds_limit, 3), ShadowToast.getTextOfLatestToast())
        assertEquals("1000/1000", page.findViewById<android.widget.TextView>(R.id.tv_count).text.toString())
        content.setText("Songs skip")
        // Submit was disabled while the content was empty; any content enables it.
        assertTrue(submitButton.isEnabled)

        // a phone contact is checked against the phone format
        page.findViewById<android.widget.EditText>(R.id.et_contact).setText("12345")
        submit(page)
        // The phone check fails on 12345, so the toast names the phone contact type; only the
        // later submit reaches server.feedback.
        assertEquals(page.getString(R.string.contact_format_invalid, page.getString(R.string.contact_phone)),
            ShadowToast.getTextOfLatestToast())
        page.findViewById<android.widget.EditText>(R.id.et_contact).setText("13800138000")

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        image(1)
        image(2)
        // Rows 0 and 1 fill slots one and two, and until waits for both uploads and for the second
        // slot's delete icon.
        pick(page, page.findViewById(R.id.iv_afb1), 0, 1)
        TestSupport.until { server.files.size == 2 && page.findViewById<View>(R.id.iv_afb_delete2).visibility == View.VISIBLE }

        // deleting slot 1 deletes its file and moves slot 2 left
        page.findViewById<View>(R.id.iv_afb_delete1).performClick()
        TestSupport.until { page.findViewById<View>(R.id.iv_afb_delete2).visibility == View.GONE }
        // After the delete, one file remains on the server, and its key is the one the feedback
        // must reference.
        val second = server.files.keys.single()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_afb_delete1).visibility)

        submit(page)
        TestSupport.until { server.feedback.size == 1 }
        val sent = server.feedback.single()
        assertEquals("Songs skip", sent["content"].asString)
        // extraInfo is the contact type's label and the number joined by a hyphen.
        assertEquals(page.getString(R.string.contact_phone) + "-13800138000", sent["extraInfo"].asString)
        assertEquals(second, sent["files"].asJsonArray.single().asJsonObject["qiniuKey"].asString)
        assertTrue(sent["userId"].asString.isNotEmpty())

        // the success dialog's OK ends the screen with RESULT_OK
        TestSupport.until { button(page, page.getString(android.R.string.ok)) != null }
        button(page, page.getString(android.R.string.ok))!!.performClick()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // the menu lists what this device sent
        val again = Robolectric.buildActivity(AGFeedBackActivity::class.java).setup().get()
        shadowOf(again).clickMenuItem(R.id.action_feedback_list)
        val sentList = Robolectric.buildActivity(AGFeedBackListActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        // The list fills in the background; its single row is the content that was sent.
        TestSupport.until { list(sentList).adapter?.count == 1 }
        assertEquals("Songs skip", list(sentList).adapter.getItem(0))
    }

    @Test
    fun backWithContentAsksAndDeletesTheUploads() {
        val page = open()
        page.findViewById<android.widget.EditText>(R.id.et_content).setText("draft")
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        image(3)
        pick(page, page.findViewById(R.id.iv_afb1), 0)
        TestSupport.until { server.files.size == 1 && page.findViewById<View>(R.id.iv_afb_delete1).visibility == View.VISIBLE }

        // With content and an upload present, back shows a confirmation instead of finishing the
        // screen.
        page.onBackPressedDispatcher.onBackPressed()
        assertFalse(page.isFinishing)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming finishes the screen and removes the upload from the server.
        TestSupport.until { page.isFinishing }
        assertTrue(server.files.isEmpty())
    }
}
