/*
 * Checks that the splash ad screen always goes on to the main activity, that the WeChat entry
 * activities react to login and pay replies, and that the app registers itself when WeChat's
 * refresh broadcast arrives. Each test starts after app start-up has finished and with nobody
 * signed in. SplashView.answers is put back to true after every test, because the timeout test
 * turns it off. fromWeChat builds each reply intent through the SDK's own sender from a context
 * that reports WeChat's package name, so the entry activities receive a reply that looks like
 * WeChat's.
 */
package com.norbelia.music.player.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.huawei.hms.ads.splash.SplashView
import com.norbelia.music.player.App
import com.norbelia.music.player.MainActivity
import com.norbelia.total.R
import com.norbelia.total.TestSupport
import com.norbelia.total.ads.splash.SplashHuaWeiAdActivity
import com.norbelia.total.utils.UserSession
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAndWeChatTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() {
        TestSupport.awaitStartUp()
        TestSupport.signOut()
    }

    @After
    fun answerAgain() {
        // SplashView.answers is shared by every test, so it is restored here even when a test
        // fails partway.
        SplashView.answers = true
    }

    /**
     * Each call gives a new controller, with a post id and the class of the activity to open next
     * as extras.
     */
    private fun splash() = Robolectric.buildActivity(SplashHuaWeiAdActivity::class.java,
        Intent(app, SplashHuaWeiAdActivity::class.java).putExtra("postId", "splash-1").putExtra("mainActivity", MainActivity::class.java))

    @Test
    fun theSplashAdGoesOnToTheMainScreenAfterAFailedLoadAndAfterTheTimeOut() {
        // With answers left true, the ad load reports back at once, and idling the looper lets the
        // screen start MainActivity and finish.
        val failed = splash().setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(failed).nextStartedActivity.component!!.className)
        assertTrue(failed.isFinishing)

        // With answers off, the load never reports back, so only the timeout can move the screen
        // on.
        SplashView.answers = false
        val controller = splash().setup().windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        // Nine seconds in, nothing has started yet; one more second crosses the ten-second mark,
        // and MainActivity is started.
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    /** The intent WeChat sends back to the entry, built by the SDK's sender as from WeChat, with WeChat's token. */
    private fun fromWeChat(entry: Class<*>, resp: BaseResp): Intent {
        // The args mirror a reply: the target is this app's entry class, and the bundle holds the
        // serialized response.
        val args = MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            bundle = Bundle().also { resp.toBundle(it) }
            content = "weixin://sendresp?appid=wx0000000000000000"
        }
        // The wrapper overrides only getPackageName, so the message goes out under WeChat's
        // package name while the start still goes through the app context.
        MMessageActV2.send(object : android.content.ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }, args)
        // Robolectric records the start instead of running it, so the intent is read from the
        // application shadow and then given the token extra.
        return shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }

    @Test
    fun anAcceptedWeChatLoginSignsInAndACancelledOneDoesNot() {
        val cancelled = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // setUp cleared the session, so a user here could only have come from this cancelled
        // reply.
        Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, cancelled)).setup()
        assertNull(UserSession.currentUser())

        // An accepted reply carries an auth code; after it, a user is in the session and the entry
        // activity finishes.
        val accepted = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "auth-code" }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(WXEntryActivity::class.java, accepted)).setup().get()
        assertNotNull(UserSession.currentUser())
        assertTrue(entry.isFinishing)
    }

    @Test
    fun thePayResultIsUnpaidUnlessWeChatSaysPaid() {
        val cancelled = PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, cancelled)).setup()
        // Each reply shows a toast, so the latest toast shows which branch ran: pay_failed for a
        // cancel, and pay_success only for ERR_OK.
        assertEquals(app.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast())
        val paid = PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, fromWeChat(WXPayEntryActivity::class.java, paid)).setup()
        assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appRegisterRegistersTheAppWithWeChatOnItsBroadcast() {
        // setPackage limits the broadcast to this app's receivers, and idling the main looper
        // delivers it.
        app.sendBroadcast(Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        // single fails if the receiver sent no register broadcast or sent more than one.
        val register = shadowOf(app).broadcastIntents.single { it.action == "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER" }
        assertEquals("weixin://registerapp?appid=wx0000000000000000", register.getStringExtra("_mmessage_content"))
    }
}
