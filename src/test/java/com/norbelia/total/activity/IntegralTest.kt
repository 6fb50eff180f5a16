/*
 * Drives the points hub screen under Robolectric against a local HTTP API server that
 * ApiServerRule starts for each test. It checks that each card starts the right screen and that
 * those screens show what the server holds. Tests change server state directly (accounts, goods,
 * per-account lists) and then poll with TestSupport.until, because the screens load over the
 * network asynchronously. The open helper is the shared path: tap a card, take the started intent,
 * build that screen with it, and hand back a reader for its list rows.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.norbelia.music.player.App
import com.norbelia.total.R
import com.norbelia.total.ApiServerRule
import com.norbelia.total.TestSupport
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.activity.integral.ExchangeVipActivity
import com.norbelia.total.activity.integral.IntegralActivity
import com.norbelia.total.activity.integral.IntegralDetailActivity
import com.norbelia.total.activity.integral.IntegralSystemActivity
import com.norbelia.total.activity.integral.WithDrawActivity
import com.norbelia.total.activity.order.AGOrderListActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IntegralTest {
    /**
     * Empty compose rule: Robolectric builds the activities here, and the rule only gives tests a
     * handle to find and click Compose nodes on whatever screen is showing, as the withdraw test
     * does.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so the context is fetched on each use rather than when the test instance is
     * constructed.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    @get:Rule
    val api = ApiServerRule()
    private val server get() = api.server

    /**
     * Builds the hub with the intent the settings menu would send, taken from TestSupport, and
     * moves it through create, start and resume.
     */
    private fun hub() = Robolectric.buildActivity(IntegralSystemActivity::class.java,
        TestSupport.openFromSettingsMenu(R.string.menu_integral)).setup().get()

    /** Taps the card and starts the screen it opens; answers that screen's rows once loaded. */
    private fun open(hub: Activity, card: Int, expected: Class<out Activity>): Pair<Activity, () -> List<String>> {
        hub.findViewById<View>(card).performClick()
        // Robolectric records started activities instead of launching them; this pops the one the
        // click started, so each open call must follow exactly one start.
        val intent = shadowOf(hub).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        // Built from the captured intent, so any extras the hub put in reach the screen.
        val screen = Robolectric.buildActivity(expected, intent).setup().get()
        // The screen is expected to have a ListView as the first child of its content frame; any
        // other root fails with a ClassCastException.
        val list = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // The row reader is a lambda that reads the adapter on every call, so polling sees rows
        // that arrive after loading; before an adapter is set it gives an empty list. Each row is
        // the item's toString.
        return screen to { list.adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } } ?: emptyList() }
    }

    /**
     * Formats a string resource with arguments, so expected rows follow the app's own wording, for
     * example integral_total with 250.
     */
    private fun row(text: Int, vararg args: Any) = app.getString(text, *args)

    @Test
    fun eachCardOpensItsScreenWithWhatTheServerHolds() {
        // Signing out first makes the first screen's request get refused, and makes the gift
        // card's sign-in the only one that creates an account.
        TestSupport.signOut()
        val hub = hub()
        open(hub, R.id.cv_ai_integral, IntegralActivity::class.java)
        TestSupport.until { ShadowToast.getTextOfLatestToast() == "not signed in" }  // the server's refusal
        // Goods are added before the gift screen opens; a row is expected as the name followed by
        // the points price, so this one reads Mug 100.
        server.goods.add(JsonObject().apply { addProperty("id", 1); addProperty("name", "Mug"); addProperty("integral", 100) })
        // the gift card signs in first
        val (gifts, giftRows) = open(hub, R.id.cv_ai_gift, GiftExchangeActivity::class.java)
        // Once the Mug row shows, the first row is clicked to try an exchange; the expected reply
        // is an unpaid refusal shown as a toast.
        TestSupport.until { giftRows() == listOf("Mug 100") }
        (gifts as GiftExchangeActivity).let { (it.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 0, 0) }
        TestSupport.until { ShadowToast.getTextOfLatestToast() == "unpaid" }

        // single() throws unless exactly one account exists, which is the one made by the gift
        // card's sign-in; the server answers later requests from this same object, so the changes
        // below show up on the next load.
        val account = server.accounts.values.single()
        account.addProperty("integral", 250)
        server.list(account, "history").add(JsonObject().apply { addProperty("title", "签到"); addProperty("integral", 10) })
        server.list(account, "orders").add(JsonObject().apply { addProperty("goodsName", "Mug"); addProperty("status", "shipped") })
        server.list(account, "addresses").add(JsonObject().apply {
            addProperty("name", "Li"); addProperty("phone", "13800138000"); addProperty("address", "1 Road")
        })

        val (_, total) = open(hub, R.id.cv_ai_integral, IntegralActivity::class.java)
        // With integral set to 250, the total screen's only row is integral_total formatted with
        // 250.
        TestSupport.until { total() == listOf(row(R.string.integral_total, 250)) }

        val (_, history) = open(hub, R.id.cv_ai_integral_detail, IntegralDetailActivity::class.java)
        // Each list screen joins a stored row's fields with spaces: title and points for history,
        // goods name and status for orders, and name, phone and address for addresses.
        TestSupport.until { history() == listOf("签到 10") }
        val (_, orders) = open(hub, R.id.cv_ai_order_list, AGOrderListActivity::class.java)
        TestSupport.until { orders() == listOf("Mug shipped") }
        val (_, addresses) = open(hub, R.id.cv_ai_shipping_address, ReceiptListActivity::class.java)
        TestSupport.until { addresses() == listOf("Li 13800138000 1 Road") }

        val (vip, vipRows) = open(hub, R.id.cv_ai_exchange_vip, ExchangeVipActivity::class.java)
        // Two rows are awaited before clicking, so the second plan exists.
        TestSupport.until { vipRows().size == 2 }
        // Cleared because the latest toast already reads unpaid from the gift exchange; without
        // the reset, the next wait would pass before the VIP click had any reply.
        ShadowToast.reset()
        (vip.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        TestSupport.until { ShadowToast.getTextOfLatestToast() == "unpaid" }

        // The support card is checked only for the activity it starts; the feedback screen itself
        // is never built.
        hub.findViewById<View>(R.id.cv_ai_support).performClick()
        assertEquals(AGFeedBackActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGooglePlayBuildHidesGiftsAddressesAndOrders() {
        // The channel is written into the package's meta-data before the hub is built, so the hub
        // sees it while creating its views. Any existing meta-data is kept and only the channel
        // entry is set.
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            (info.metaData ?: Bundle()).apply { putString("UMENG_CHANNEL", "google") }
        val hub = hub()
        // On this channel the gift, shipping-address and order cards are gone, while the points
        // card stays visible.
        listOf(R.id.cv_ai_gift, R.id.cv_ai_shipping_address, R.id.cv_ai_order_list).forEach {
            assertEquals(View.GONE, hub.findViewById<View>(it).visibility)
        }
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.cv_ai_integral).visibility)
    }

    @Test
    fun withdrawSignsInShowsTheBalanceAndReportsTheRefusal() {
        TestSupport.signOut()
        // Built directly from the settings-menu intent rather than through the hub.
        val screen = Robolectric.buildActivity(WithDrawActivity::class.java,
            TestSupport.openFromSettingsMenu(R.string.menu_withdraw)).setup().get()
        TestSupport.until { server.calls.any { it.path == "/api/v1/admin/app/integral/getInfo" } }  // asked, and refused
        // Tapping the Compose login button signs in; the wait then ends once the server has made
        // an account for the new token.
        compose.onNodeWithText(app.getString(R.string.login)).performClick()
        // waitForIdle inside the loop lets Compose finish its pending work before each check.
        TestSupport.until { compose.waitForIdle(); server.accounts.isNotEmpty() }
        server.accounts.values.single().addProperty("integral", 80)
        // Recreated so the screen asks for the balance again, now signed in and with 80 points
        // set.
        screen.recreate()
        TestSupport.until { compose.waitForIdle(); compose.onAllNodes(androidx.compose.ui.test.hasText(row(R.string.withdrawable, 80))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(app.getString(R.string.withdraw)).performClick()
        // The refusal shows as Compose text on the screen, not as a toast.
        TestSupport.until { compose.waitForIdle(); compose.onAllNodes(androidx.compose.ui.test.hasText("unpaid")).fetchSemanticsNodes().isNotEmpty() }
    }
}
