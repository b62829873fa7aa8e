/*
 * Robolectric tests that drive the signed-in Home activity through its Settings menu and check
 * each screen against the data held by the server that StandIn.prepare returns. Each test gets its
 * server in setUp. When a test needs other data, it edits server.db() before the screen asks, or
 * wraps a step in StandIn.answering to replace one reply. The helpers chain together: settings
 * clicks the Settings item, open taps a menu row by its title and returns the fragment
 * StandIn.shown reports, and StandIn.waitFor polls until the asynchronous reply has reached the
 * views. Guest access, sign-out, late replies after leaving a screen and the screens outside the
 * menu are covered the same way.
 */
package com.dravitec.supplyapply

import android.content.DialogInterface
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.LoginActivity
import com.dravitec.supplyapply.ui.orders.OrdersFragmentDirections
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StoreServer
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set by setUp before each test. Tests read and edit its data through db() and find(), and
     * build expected URLs from baseUrl().
     */
    private lateinit var server: StoreServer

    @Before
    fun setUp() {
        server = StandIn.prepare()
    }

    /**
     * Clicks the nav_setting view and idles the main looper so the navigation has completed. It
     * then returns the view of the fragment now shown, which callers search for the menu list or
     * the sign-out button.
     */
    private fun settings(home: Home): View {
        home.findViewById<View>(R.id.nav_setting).performClick()
        StandIn.idle()
        return StandIn.shown(home).requireView()
    }

    /**
     * In a Robolectric test a RecyclerView has no child views until it is measured and laid out.
     * Laying it out in a fixed 1080 by 1920 area makes the adapter bind its rows, which are then
     * returned in child order.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Opens Settings and taps the menu row with this title; returns the screen that opens. */
    private fun open(home: Home, title: String): Fragment {
        // first throws if no row carries this title, which fails the test at the tap rather than
        // later.
        rows(settings(home).findViewById(R.id.setting_recycler)).first { text(it, R.id.setting_name_text) == title }.performClick()
        StandIn.idle()
        return StandIn.shown(home)
    }

    /** Opens a screen through open without running the main looper, leaves it at once, then lets the late replies arrive. */
    private fun leaveBeforeReply(home: Home, open: () -> Unit) {
        // The screens are children of the NavHostFragment. Running its pending transactions right
        // after the open and again after Back makes both take effect before any reply can come
        // back.
        val screens = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
        open(); screens.executePendingTransactions()
        home.onBackPressed(); screens.executePendingTransactions()
        // Sleeping between idles gives replies finishing on other threads time to be posted to the
        // main looper. Any late handling then runs while the screen is already gone.
        repeat(8) { Thread.sleep(100); StandIn.idle(100) }
    }

    /**
     * Taps Sign out and confirms with the dialog's positive button. It does not wait for the
     * logout reply, so callers wait for its effects themselves.
     */
    private fun signOut(home: Home) {
        settings(home).findViewById<View>(R.id.settingSignout).performClick()
        StandIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * The !! fails the test outright if the nav controller has no current destination.
     */
    private fun destination(home: Home) = home.findNavController(R.id.nav_host_fragment).currentDestination!!.id

    /**
     * One order as the stored orders array holds it: a single product line and a single total.
     * Only the order id and the owning customer vary.
     */
    private fun order(id: String, customer: String) = JsonParser.parseString("""{"order_id":"$id","customer_id":"$customer",
        "date_added":"2024-05-01 09:00:00","status":"Processing","products":[{"product_id":"53","name":"Spin Mop Set","quantity":1,
        "price":34.0,"option":[]}],"totals":[{"code":"total","title":"Total","value":34.0}]}""")

    @Test
    fun ordersShowProductsTotalsAndStatusUnfoldAndTrack() {
        val home = StandIn.signedInHome()
        val list = open(home, "Your Orders").requireView().findViewById<RecyclerView>(R.id.ordershistoryrecycler)
        // The list fills only after the reply arrives, so the row count is polled rather than read
        // at once.
        StandIn.waitFor("orders") { list.adapter!!.itemCount == 2 }
        val (newest, older) = rows(list)
        assertEquals("Orders #1002", text(newest, R.id.orderhistoryIds))
        assertEquals("Pending", text(newest, R.id.orderhistoryStatus))
        assertEquals("Orders #1001", text(older, R.id.orderhistoryIds))
        assertEquals("Complete", text(older, R.id.orderhistoryStatus))
        // The detail part of a row stays hidden until its id is tapped.
        assertEquals(View.GONE, newest.findViewById<View>(R.id.order_expend).visibility)

        newest.findViewById<View>(R.id.orderhistoryIds).performClick()
        StandIn.idle()
        // Rows are found again by their id text after the tap, instead of reusing newest, because
        // the list is laid out afresh and a view can be rebound to another position.
        val open = rows(list).first { text(it, R.id.orderhistoryIds) == "Orders #1002" }
        assertEquals(View.VISIBLE, open.findViewById<View>(R.id.order_expend).visibility)
        assertTrue(text(open, R.id.orderhistoryTitle).startsWith("Nitrile Gloves (100)"))
        assertTrue(text(open, R.id.orderhistoryQty).startsWith("3"))
        assertTrue(text(open, R.id.orderhistoryPrice).startsWith("$29.97"))
        // Product and total lines are multi-line texts. Blank lines are dropped before comparing
        // so only the entries count.
        assertEquals(listOf("Sub-Total", "Coupon (SAVE10)", "Free Shipping", "Total"), text(open, R.id.orderhistoryOther).lines().filter { it.isNotBlank() })
        // The figures add up: 29.97 sub-total minus the 3.00 coupon plus 0.00 shipping gives the
        // 26.97 total.
        assertEquals(listOf("$29.97", "-$3.00", "$0.00", "$26.97"), text(open, R.id.orderhistoryOtherPrice).lines().filter { it.isNotBlank() })

        // Goes straight to tracking through the generated directions rather than a tap, and
        // expects the not-found message.
        home.findNavController(R.id.nav_host_fragment).navigate(OrdersFragmentDirections.actionNavOrderToNavOrderTracking())
        StandIn.idle()
        assertTrue(text(StandIn.shown(home).requireView(), R.id.txt_Otracking).startsWith("Order Tracking not found"))
    }

    @Test
    fun ordersAreTheCustomersOwnAndNoneGivesTheMessage() {
        // Order 1003 belongs to customer 1 and 1004 to customer 2. Only 1003 may join the list,
        // giving three rows in descending id order, so the missing 1004 shows another customer's
        // order is left out.
        val orders = server.db().getAsJsonArray("orders")
        orders.add(order("1003", "1"))
        orders.add(order("1004", "2"))
        val home = StandIn.signedInHome()
        val list = open(home, "Your Orders").requireView().findViewById<RecyclerView>(R.id.ordershistoryrecycler)
        StandIn.waitFor("orders") { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Orders #1003", "Orders #1002", "Orders #1001"), rows(list).map { text(it, R.id.orderhistoryIds) })

        // Replacing the orders array with an empty one and then leaving and reopening the screen
        // makes it ask again and get no orders.
        server.db().add("orders", JsonArray())
        home.onBackPressed()
        val msg = open(home, "Your Orders").requireView().findViewById<TextView>(R.id.txt_ordersproduct)
        StandIn.waitFor("no-orders message") { msg.text.startsWith("You have not made any previous orders!") }
        assertTrue(msg.isShown)
        // The same message is expected both in the text view and as a toast.
        assertEquals("You have not made any previous orders!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountShowsTheCustomersDetails() {
        val home = StandIn.signedInHome()
        val root = open(home, "Login & Security").requireView()
        StandIn.waitFor("account details") { text(root, R.id.staccname) == "Ava Stone" }
        assertEquals("verified@supplyapply.example", text(root, R.id.staccemail))
        assertEquals("4165550111", text(root, R.id.staccphone))
        // The password field shows a fixed mask rather than any stored value.
        assertEquals("********", text(root, R.id.staccpassword))
        // The licence is shown as the server's base URL followed by the image path.
        assertEquals(server.baseUrl() + "/image/license-1.png", text(root, R.id.stacclicense))
        assertEquals("12 King St E\nToronto, Ontario M5C 1B5\nCanada", text(root, R.id.staccaddress))
        StandIn.idle()
        assertTrue(root.findViewById<View>(R.id.setaccountcontainer).isShown)
    }

    @Test
    fun accountMasksASentPasswordAndAFailureKeepsTheFormHidden() {
        val home = StandIn.signedInHome()
        // The replacement reply lets the real handler build the answer and then adds a plain
        // password to account_info. The screen must still show only the mask.
        StandIn.answering("account", { r, real -> (real.handle(r) as JsonObject).apply { getAsJsonObject("account_info").addProperty("password", "verified123") } }) {
            val root = open(home, "Login & Security").requireView()
            StandIn.waitFor("account details") { text(root, R.id.staccname) == "Ava Stone" }
            assertEquals("********", text(root, R.id.staccpassword))
        }
        home.onBackPressed()
        // Renumbering customer 1 in the stored data leaves the signed-in id with no customer, so
        // the next account request gets the server's not-found message.
        server.find("customers", "customer_id", "1").addProperty("customer_id", "101")
        val root = open(home, "Login & Security").requireView()
        StandIn.waitFor("the message") { text(root, R.id.txt_setaccount) == "Customer not found." }
        StandIn.idle()
        // After the failure the details container must stay hidden, not show empty fields.
        assertFalse(root.findViewById<View>(R.id.setaccountcontainer).isShown)
    }

    @Test
    fun repliesAfterLeavingAccountOrAddressFormAreDropped() {
        val home = StandIn.signedInHome()
        // First leave: tap Login & Security and go Back at once. Navigation must end on Settings
        // even after the late reply is handled.
        leaveBeforeReply(home) { rows(settings(home).findViewById(R.id.setting_recycler)).first { text(it, R.id.setting_name_text) == "Login & Security" }.performClick() }
        assertEquals(R.id.nav_setting, destination(home))
        // Snapshot of the Volley threads before the address form is opened. The final wait passes
        // only once every thread not in this snapshot has ended.
        val before = StandIn.volleyThreads()
        // The address form reads deli_type and addr_id from its arguments. An empty addr_id is
        // passed here.
        leaveBeforeReply(home) { home.findNavController(R.id.nav_host_fragment).navigate(R.id.nav_order_address, bundleOf("deli_type" to "Billing", "addr_id" to "")) }
        StandIn.waitFor("the form's threads to stop") { (StandIn.volleyThreads() - before).isEmpty() }
    }

    @Test
    fun aBrokenAddressFormReplyStopsTheLoader() {
        val home = StandIn.signedInHome()
        // While the block runs, every address/getForm request gets an HTML body instead of JSON.
        // The test passes only if the loading view still goes to GONE.
        StandIn.answering("address/getForm", { _, _ -> "<html>Bad gateway</html>" }) {
            val root = StandIn.navigate(home, R.id.nav_order_address, bundleOf("deli_type" to "Billing", "addr_id" to "1")).requireView()
            StandIn.waitFor("the loader to stop") { root.findViewById<View>(R.id.addrloading).visibility == View.GONE }
        }
    }

    @Test
    fun settingsMenuItemsOpenTheirScreens() {
        val home = StandIn.signedInHome()
        val list = settings(home).findViewById<RecyclerView>(R.id.setting_recycler)
        assertEquals(R.id.nav_setting, destination(home))
        assertEquals(listOf("Login & Security", "Your Orders", "My Wishlist", "About Us", "FAQs"), rows(list).map { text(it, R.id.setting_name_text) })
        // Each pair holds the expected destination id and a check that the screen's data has
        // arrived. They are in the same order as the titles they are zipped with below.
        val loaded = listOf<Pair<Int, (View) -> Boolean>>(
            R.id.nav_account to { text(it, R.id.staccname) == "Ava Stone" },
            R.id.nav_order to { it.findViewById<RecyclerView>(R.id.ordershistoryrecycler).adapter!!.itemCount == 2 },
            R.id.nav_wishlist to { it.findViewById<RecyclerView>(R.id.wishlistrecycler).adapter!!.itemCount == 1 },
            R.id.nav_about to { text(it, R.id.aboutusdesc).isNotEmpty() },
            R.id.nav_faqs to { text(it, R.id.faqsdata) != "Faqs" }) // "Faqs" until the reply
        for ((title, screen) in listOf("Login & Security", "Your Orders", "My Wishlist", "About Us", "FAQs").zip(loaded)) {
            val root = open(home, title).requireView()
            // The title is the assertion message, so a failure names the menu row that went to the
            // wrong destination.
            assertEquals(title, screen.first, destination(home))
            StandIn.waitFor("$title to load") { screen.second(root) }
            // Back and an idle close the screen before the next title is opened from Settings.
            home.onBackPressed()
            StandIn.idle()
        }
    }

    @Test
    fun aGuestAskingForAccountOrOrdersGetsThePopUp() {
        // Built without signing in, so the activity runs as a guest.
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        StandIn.stores(home)
        for (title in listOf("Login & Security", "Your Orders")) {
            // The reset makes getLatestDialog return this pass's pop-up and not the one dismissed
            // in the previous pass.
            ShadowDialog.reset()
            open(home, title)
            // The guest stays on Settings. Only the pop-up appears.
            assertEquals(R.id.nav_setting, destination(home))
            val popup = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(popup.isShowing)
            assertTrue(popup.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Sorry, you cannot continue as a Guest User"))
            popup.dismiss()
        }
        // Navigating directly to orders skips the menu. The guest then gets the same text as a
        // toast instead of a pop-up.
        StandIn.navigate(home, R.id.nav_order)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, you cannot continue as a Guest User"))
    }

    @Test
    fun signOutEndsTheSessionAndOpensSignIn() {
        val home = StandIn.signedInHome()
        // Before sign-out the server holds a session keyed by the device token.
        assertTrue(server.db().getAsJsonObject("sessions").has(StandIn.DEVICE_TOKEN))
        settings(home).findViewById<View>(R.id.settingSignout).performClick()
        StandIn.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.waitFor("sign-in screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Sign-out must drop the server session, clear the stored user id and finish Home.
        assertFalse(server.db().getAsJsonObject("sessions").has(StandIn.DEVICE_TOKEN))
        assertNull(SupplyApplyPref.GETUSERID())
        assertTrue(home.isFinishing)
    }

    @Test
    fun signOutSurvivesABrokenReplyAndLeavingBeforeIt() {
        val home = StandIn.signedInHome()
        // The first logout gets an HTML body. After the error toast the user id is still "1", so a
        // failed reply leaves the user signed in.
        StandIn.answering("customer/logout", { _, _ -> "<html>Bad gateway</html>" }) {
            ShadowToast.reset()
            signOut(home)
            StandIn.waitFor("the error toast") { ShadowToast.getLatestToast() != null }
        }
        assertEquals("1", SupplyApplyPref.GETUSERID())
        // Back leaves Settings before the second attempt, which signOut opens again.
        home.onBackPressed()
        StandIn.idle()
        // The latch holds the logout reply on the server's thread until the test has gone Back and
        // idled. countDown then lets the real reply through, and sign-in must still open and the
        // id be cleared.
        val held = CountDownLatch(1)
        StandIn.answering("customer/logout", { r, real -> held.await(); real.handle(r) }) {
            signOut(home)
            home.onBackPressed()
            StandIn.idle(1000)
            held.countDown()
            StandIn.waitFor("sign-in screen") { shadowOf(home).peekNextStartedActivity() != null }
        }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertNull(SupplyApplyPref.GETUSERID())
    }

    @Test
    fun wishlistShowsTheAddedProductsAndATapOpensOne() {
        // Adds product 52 to customer 1's wishlist, so two entries are expected.
        server.db().getAsJsonObject("wishlists").getAsJsonArray("1").add("52")
        val home = StandIn.signedInHome()
        val list = open(home, "My Wishlist").requireView().findViewById<RecyclerView>(R.id.wishlistrecycler)
        StandIn.waitFor("wishlist") { list.adapter!!.itemCount == 2 }
        val (mop, second) = rows(list)
        assertEquals("Spin Mop Set", text(mop, R.id.wishlist_name))
        assertEquals("$34.00", text(mop, R.id.wishlist_price))
        // The second row's name is compared with the stored product rather than a literal.
        assertEquals(server.find("products", "product_id", "52").get("name").asString, text(second, R.id.wishlist_name))

        mop.performClick()
        StandIn.idle()
        assertEquals(R.id.nav_product, destination(home))
        StandIn.product(home, "Spin Mop Set")
    }

    @Test
    fun anEmptyWishlistSaysSo() {
        // An empty array for customer 1 before signing in.
        server.db().getAsJsonObject("wishlists").add("1", JsonArray())
        val home = StandIn.signedInHome()
        val msg = open(home, "My Wishlist").requireView().findViewById<TextView>(R.id.txt_wishlist)
        StandIn.waitFor("empty message") { msg.text.toString() == "Your wish list is empty." }
        assertTrue(msg.isShown)
    }

    @Test
    fun aboutUsShowsTheStoreAndOpensSocialLinksAndFaqShowsItsText() {
        val home = StandIn.signedInHome()
        val root = open(home, "About Us").requireView()
        StandIn.waitFor("store details") { text(root, R.id.aboutusdesc).contains("Wholesale cleaning, packaging") }
        assertEquals("+1 416 555 0100", text(root, R.id.teldata))
        assertEquals("+1 416 555 0199", text(root, R.id.aboutusphonedata))
        assertEquals("100 Queen St W, Toronto, ON M5H 2N2, Canada", text(root, R.id.addressdata))
        assertEquals("support@supplyapply.example", text(root, R.id.aboutusemaildata))
        StandIn.idle()
        assertTrue(root.findViewById<View>(R.id.aboutuscontainer).isShown)
        // Each social button starts an activity whose data string is the link from the store's
        // details. nextStartedActivity also removes it, so the second check sees only the
        // Instagram start.
        root.findViewById<View>(R.id.abfacebook).performClick()
        assertEquals("https://facebook.example/supplyapply", shadowOf(home).nextStartedActivity.dataString)
        root.findViewById<View>(R.id.abinstagram).performClick()
        assertEquals("https://instagram.example/supplyapply", shadowOf(home).nextStartedActivity.dataString)

        // Back returns to Settings before opening FAQs.
        home.onBackPressed()
        val faq = open(home, "FAQs").requireView()
        StandIn.waitFor("FAQ text") { text(faq, R.id.faqsdata).contains("Who can buy?") }
        assertTrue(text(faq, R.id.faqsdata).contains("Unopened items within 30 days."))
    }

    @Test
    fun liveChatLoadsTheChatPageTheStoreGives() {
        val home = StandIn.signedInHome()
        home.findViewById<View>(R.id.nav_livechat).performClick()
        StandIn.idle()
        val web = StandIn.shown(home).requireView().findViewById<WebView>(R.id.livechat_webview)
        // The shadow records the last URL the WebView was asked to load; the page itself is not
        // fetched.
        StandIn.waitFor("chat page") { shadowOf(web).lastLoadedUrl == server.baseUrl() + "/chat" }
        assertTrue(web.isShown)
        // The chat view must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
    }

    @Test
    fun customerServiceAndLanguageShowTheirText() {
        val home = StandIn.signedInHome()
        // These two screens show fixed text, so their views are read right after choose without
        // waiting.
        val customer = StandIn.choose(home, "Customer Service")
        assertEquals("Customer Service", text(customer.requireView(), R.id.txt_customer))
        val language = StandIn.choose(home, "Language")
        assertEquals("Language detail and setting will display here", text(language.requireView(), R.id.txt_language))
    }
}
