/*
 * Drives the Compose account screens for personal information, phone and password, and the email
 * view model, against the per-test API server. Each test starts signed out, and pages are reached
 * through the settings menu. LocalSignIn.signIn's token is the key into server.accounts, so the
 * server answers for the signed-in user. The empty compose rule launches nothing itself and works
 * with whichever composition the test's own activity sets up, so nodes are found by the text they
 * show. settle and waitFor poll until the server's answers have been recomposed onto the screen.
 */
package com.norbelia.total.activity

import android.Manifest
import android.app.Activity
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.norbelia.music.player.App
import com.norbelia.music.player.FakeMediaStore
import com.norbelia.total.R
import com.norbelia.total.ApiServerRule
import com.norbelia.total.TestSupport
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.viewmodel.AGModifyEmailViewModel
import com.norbelia.total.viewmodel.ModificationState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import signin.LocalSignIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    @get:Rule
    val api = ApiServerRule()
    private val server get() = api.server

    @Before
    fun setUp() = TestSupport.signOut()

    private fun <T : Activity> open(label: Int, page: Class<T>) =
        Robolectric.buildActivity(page, TestSupport.openFromSettingsMenu(label)).setup()

    private fun text(id: Int) = app.getString(id)

    /** Waits for the server's answers and the recompositions they bring. */
    private fun settle(done: () -> Boolean) = TestSupport.until { compose.waitForIdle(); done() }

    private fun waitFor(text: String) =
        settle { compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun personalInformationShowsTheUserAndAPickedImageBecomesTheAvatar() {
        // Keying the account by LocalSignIn.signIn's token makes the server answer with the
        // nickname Ada, which the page then shows.
        server.accounts[LocalSignIn.signIn(app).token] = JsonObject().apply { addProperty("nickname", "Ada") }
        val screen = open(R.string.menu_personal_info, AGPersonalInformationActivity::class.java)
        waitFor("Ada")
        val file = File(app.cacheDir, "me.jpg").apply { writeBytes(ByteArray(512)) }
        FakeMediaStore.images += mapOf(MediaStore.Images.Media._ID to 7L, MediaStore.Images.Media.DATA to file.path)
        // Only the user-selected visual media permission is granted, the case where the user has
        // allowed chosen photos rather than all images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

        compose.onNodeWithText(text(R.string.avatar)).performClick()
        TestSupport.pickInGallery(screen.get(), 0)

        TestSupport.until { server.files.isNotEmpty() }
        val key = server.files.keys.single()
        // Avatar uploads are stored under the image/avatar_user/ prefix.
        assertTrue(key.startsWith("image/avatar_user/"))
        // the round picture is fetched from the stored file's address
        settle { server.calls.any { it.method == "GET" && it.path == "/files/$key" } }
    }

    @Test
    fun modifyPhoneChecksTheNumberSendsACodeAndChangesIt() {
        val screen = open(R.string.menu_modify_phone, AGModifyPhoneActivity::class.java)
        val phoneField = compose.onNodeWithText(text(R.string.new_phone))
        phoneField.performTextInput("12345")
        compose.onNodeWithText(text(R.string.send_code)).performClick()
        // 12345 fails the phone format check before anything is sent, and the failure shows as a
        // toast.
        assertEquals(text(R.string.phone_format_invalid), ShadowToast.getTextOfLatestToast())

        // A number the server already holds is answered with the already-registered message.
        server.registeredPhones += "13900000000"
        compose.onNodeWithText("12345").performTextReplacement("13900000000")
        compose.onNodeWithText(text(R.string.send_code)).performClick()
        waitFor(text(R.string.phone_already_registered))

        compose.onNodeWithText("13900000000").performTextReplacement("13800000001")
        compose.onNodeWithText(text(R.string.send_code)).performClick()
        waitFor(text(R.string.code_sent))
        // Once a code is sent, a 60-second countdown starts, shown as 60s.
        compose.onNodeWithText("60s").assertExists()

        // The code is the one the server issued for this number.
        compose.onNodeWithText(text(R.string.verification_code)).performTextInput(server.codes.getValue("13800000001"))
        compose.onNodeWithText(text(R.string.submit)).performClick()
        settle { screen.get().isFinishing }
        // single also confirms that the change went to the one account the server holds.
        assertEquals("13800000001", server.accounts.values.single()["phone"].asString)
        screen.pause().stop().destroy()
        open(R.string.menu_modify_phone, AGModifyPhoneActivity::class.java)
        waitFor("13800000001")  // the server's number, not the session's
    }

    @Test
    fun changePasswordRejectsAMismatchAndChangesIt() {
        val screen = open(R.string.menu_change_password, ChangePasswordActivity::class.java)
        compose.onNodeWithText(text(R.string.new_password)).performTextInput("secret1")
        compose.onNodeWithText(text(R.string.repeat_password)).performTextInput("secret2")
        compose.onNodeWithText(text(R.string.submit)).performClick()
        waitFor(text(R.string.password_mismatch))

        compose.onNodeWithText(text(R.string.repeat_password)).performTextReplacement("secret1")
        // The stored password is old, and no old password has been typed yet, so the server
        // rejects the change; the toast carries the server's own message.
        server.accounts[LocalSignIn.signIn(app).token] = JsonObject().apply { addProperty("password", "old") }
        compose.onNodeWithText(text(R.string.submit)).performClick()
        waitFor(text(R.string.password_change_failed))
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText(text(R.string.old_password)).performTextInput("old")
        compose.onNodeWithText(text(R.string.submit)).performClick()
        settle { screen.get().isFinishing }
        // With the matching old password, the new one replaces it on the server.
        assertEquals("secret1", server.accounts.values.single()["password"].asString)
    }

    @Test
    fun modifyEmailSendsACodeAndChangesTheEmail() {
        // Only the sign-in side effect is needed; the change-password intent it returns is
        // dropped.
        TestSupport.openFromSettingsMenu(R.string.menu_change_password)  // signs in
        // A plain AGBaseActivity only hosts the view model, since the email flow is driven without
        // its screen.
        val page = Robolectric.buildActivity(AGBaseActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(page)[AGModifyEmailViewModel::class.java]
        viewModel.sendEmailCode("me@example.com")
        TestSupport.until { viewModel.modificationState.value == ModificationState.CodeSent }
        // The countdown starts at 60 once the code has been sent.
        assertEquals(60, viewModel.countdown.value)
        viewModel.modifyEmail("me@example.com", server.codes.getValue("me@example.com"))
        TestSupport.until { viewModel.modificationState.value == ModificationState.Success }
        // The code the server issued for the address changes the one account's email.
        assertEquals("me@example.com", server.accounts.values.single()["email"].asString)
    }
}
