/*
 * Robolectric tests of the cart and checkout flow: cart lines and totals, delivery addresses,
 * shipping and payment choices, the summary with coupons, placing an order and card payment
 * through the Stripe library. setUp clears the checkout codes held statically in Config and makes
 * card payments decline unless a test allows them. The helpers build on one another: openCart
 * signs in and selects the Cart tab, toDelivery presses checkout, toPayment picks the first
 * shipping option, and toSummary picks a payment method. Each step waits with at until navigation
 * has settled on a fragment that has a view. Several tests leave a screen while its request is
 * still out and check where the app lands. pickCard and payByCard answer the activities started
 * for Stripe's picker and confirmation.
 */
package com.dravitec.supplyapply

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.ui.cart.CartFragment
import com.dravitec.supplyapply.ui.cart.CheckOutAdapter
import com.dravitec.supplyapply.ui.checkout.OrderSummary
import com.android.volley.RequestQueue
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.Stripe
import com.stripe.android.view.PaymentMethodsActivityStarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class CartCheckoutTest {
    private lateinit var server: StoreServer
    /**
     * Set by openCart or by the test itself. The view helpers below read it, so it must be
     * assigned before they are called.
     */
    private lateinit var home: Home

    @Before
    fun setUp() {
        server = StandIn.prepare()
        // a fresh process: no checkout choices yet, and the card stand-in declines
        Config.delicode = null; Config.shipcode = null; Config.paycode = null
        Stripe.paymentSucceeds = false
    }

    /**
     * The helpers all go through the fragment shown now, so they follow navigation. requireView
     * throws if that fragment has no view yet.
     */
    private fun root() = StandIn.shown(home).requireView()
    private fun text(id: Int) = root().findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = root().findViewById<View>(id).performClick()
    /**
     * Waits until the destination id matches, the shown fragment is of that destination's class
     * and it has a view. Checking the class and view as well keeps helpers from acting on the
     * previous fragment while the transaction is still pending.
     */
    private fun at(destination: Int) = StandIn.waitFor("destination") {
        val shown = home.findNavController(R.id.nav_host_fragment).currentDestination as FragmentNavigator.Destination
        shown.id == destination && StandIn.shown(home).javaClass.name == shown.className && StandIn.shown(home).view != null
    }
    /**
     * Customer 1's stored cart lines.
     */
    private fun cart() = server.db().getAsJsonObject("carts").getAsJsonArray("1")
    /**
     * Reads 0 when the Cart item has no badge.
     */
    private fun badge() = home.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.nav_cart)?.number ?: 0

    /** The list's rows once laid out. */
    private fun rows(id: Int, count: Int): RecyclerView {
        val list = root().findViewById<RecyclerView>(id)
        // Waits for the reply to fill the adapter before laying out, because a layout before that
        // binds no rows.
        StandIn.waitFor("$count rows") { list.adapter!!.itemCount == count }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Signed in, the bottom navigation's Cart. */
    private fun openCart(): RecyclerView {
        home = StandIn.signedInHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_cart
        StandIn.idle()
        // Two lines are expected in customer 1's stored cart.
        return rows(R.id.cartrecyclerview, 2)
    }

    private fun toDelivery() {
        openCart()
        click(R.id.cart_checkout)
        at(R.id.nav_checkout)
        // The checkout screen is ready once the billing address text has arrived.
        StandIn.waitFor("addresses") { text(R.id.billing_add_detail).isNotEmpty() }
    }

    private fun toPayment() {
        toDelivery()
        click(R.id.delivery_continue)
        at(R.id.nav_shipping)
        rows(R.id.shippingrecycler, 2).getChildAt(0).findViewById<View>(R.id.ship_method_card).performClick()
        click(R.id.shipping_continue)
        at(R.id.nav_paymethod)
    }

    /**
     * "cod" takes the first payment row; any other value takes the second. loaded defaults to the
     * total having text, and a test whose total can stay empty passes its own check.
     */
    private fun toSummary(payment: String, loaded: () -> Boolean = { text(R.id.summarycarttotaldata).isNotEmpty() }) {
        toPayment()
        val list = rows(R.id.pay_method_recycler, 2)
        list.getChildAt(if (payment == "cod") 0 else 1).findViewById<View>(R.id.pay_method_card).performClick()
        click(R.id.paymethod_continue)
        at(R.id.nav_order_summary)
        StandIn.waitFor("the summary") { loaded() }
    }

    /**
     * The message text of the dialog shown last.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun cartShowsLinesAndTotalsChangesWithQuantityAndRemovalAndOpensTheProduct() {
        var list = openCart()
        val line = list.getChildAt(0)
        assertEquals("Disinfectant Spray 750ml", line.findViewById<TextView>(R.id.checkout_product_title).text.toString())
        assertEquals("$14.98", line.findViewById<TextView>(R.id.checkout_total_price).text.toString())
        assertEquals("Blue", list.getChildAt(1).findViewById<TextView>(R.id.checkout_casepc).text.toString())
        assertTrue(text(R.id.subtotalamount).contains("$24.97"))
        // The badge starts at 3 items across the two lines.
        StandIn.waitFor("badge") { badge() == 3 }

        // Increase then update asks for confirmation. After confirming, the stored quantity is 3,
        // the sub-total rises by one 7.49 from 24.97 to 32.46, and the badge goes from 3 to 4.
        line.findViewById<View>(R.id.checkout_increase).performClick()
        line.findViewById<View>(R.id.checkout_updateqty).performClick()
        confirm()
        StandIn.waitFor("the new quantity") { cart()[0].asJsonObject.get("quantity").asInt == 3 }
        StandIn.waitFor("the reloaded cart") { StandIn.shown(home) is CartFragment && text(R.id.subtotalamount).contains("$32.46") }
        StandIn.waitFor("badge") { badge() == 4 }

        list = rows(R.id.cartrecyclerview, 2)
        // After a removal the cart comes back as a new fragment instance, so the wait below
        // compares identity with this one.
        val before = StandIn.shown(home)
        list.getChildAt(1).findViewById<View>(R.id.checkout_remove).performClick()
        confirm()
        StandIn.waitFor("the removal") { cart().size() == 1 }
        StandIn.waitFor("the reloaded cart") { StandIn.shown(home) !== before && StandIn.shown(home).view != null }
        list = rows(R.id.cartrecyclerview, 1)
        assertEquals("3", list.getChildAt(0).findViewById<TextView>(R.id.checkout_qtyupdate).text.toString())
        StandIn.waitFor("badge") { badge() == 3 }

        // Tapping a line's title opens its product.
        list.getChildAt(0).findViewById<View>(R.id.checkout_product_title).performClick()
        at(R.id.nav_product)
        StandIn.product(home, "Disinfectant Spray 750ml")
    }

    @Test
    fun recycledLineWithoutOptionsShowsNone() {
        val list = openCart()
        (list.adapter as CheckOutAdapter).bindViewHolder(list.getChildViewHolder(list.getChildAt(1)) as CheckOutAdapter.ViewHolder, 0) // showed 58's Blue, now 51
        assertEquals("", list.getChildAt(1).findViewById<TextView>(R.id.checkout_casepc).text.toString())
    }

    @Test
    fun guestAndEmptyCartGetMessages() {
        home = Robolectric.buildActivity(Home::class.java).setup().get()
        StandIn.navigate(home, R.id.nav_cart)
        assertTrue(text(R.id.txt_cart).startsWith("Sorry, you cannot continue as a Guest User"))
        assertEquals(View.GONE, root().findViewById<View>(R.id.cart_checkout).visibility)

        // An empty cart for customer 1 before signing in, so the server answers with its message.
        server.db().getAsJsonObject("carts").add("1", com.google.gson.JsonArray())
        home = StandIn.signedInHome()
        StandIn.navigate(home, R.id.nav_cart)
        StandIn.waitFor("the server's message") { text(R.id.txt_cart) == "Your shopping cart is empty!" }
        assertEquals(View.GONE, root().findViewById<View>(R.id.cart_checkout).visibility)
    }

    @Test
    fun leavingTheCartBeforeItsReply() {
        home = StandIn.signedInHome()
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Switches to Cart and straight back to Home while cart/index is still unanswered.
        StandIn.leaveBeforeTheReply("cart/index") { nav.selectedItemId = R.id.nav_cart; StandIn.idle(); nav.selectedItemId = R.id.nav_home; StandIn.idle() }
        StandIn.stores(home)
    }

    @Test
    fun leavingTheOrderSuccessBeforeItsReply() {
        toSummary("cod")
        click(R.id.summary_checkout)
        // The cart is emptied once the order is placed, which is when the success screen's request
        // is made.
        StandIn.waitFor("the order") { cart().size() == 0 }
        // Backs out of the success screen before checkout/success is answered. The app must still
        // land on the orders list, now holding the new order as a third row.
        StandIn.leaveBeforeTheReply("checkout/success") { at(R.id.nav_order_success); home.onBackPressed(); StandIn.idle() }
        at(R.id.nav_order)
        rows(R.id.ordershistoryrecycler, 3)
    }

    @Test
    fun leavingShippingBeforeTheSubmitsReply() {
        toDelivery()
        click(R.id.delivery_continue)
        at(R.id.nav_shipping)
        rows(R.id.shippingrecycler, 2).getChildAt(0).findViewById<View>(R.id.ship_method_card).performClick()
        // Presses continue and Back before the shipping submission is answered. The app must end
        // on the checkout screen with its addresses loaded.
        StandIn.leaveBeforeTheReply("checkout/submitshippingmethod") { click(R.id.shipping_continue); home.onBackPressed(); StandIn.idle() }
        at(R.id.nav_checkout)
        StandIn.waitFor("addresses") { text(R.id.billing_add_detail).isNotEmpty() }
    }

    @Test
    fun leavingTheSummaryBeforeItsOrTheCouponsReply() {
        toPayment()
        rows(R.id.pay_method_recycler, 2).getChildAt(0).findViewById<View>(R.id.pay_method_card).performClick()
        // First leave: the request made when the summary opens.
        leaveTheSummaryBeforeTheReply { click(R.id.paymethod_continue) }
        click(R.id.paymethod_continue)
        at(R.id.nav_order_summary)
        StandIn.waitFor("the summary") { text(R.id.summarycarttotaldata).isNotEmpty() }
        StandIn.idle(2000) // past the first leave's double-Back window, so that these two Backs also return to the payment methods
        // Second leave: a coupon request sent from the keyboard's search action.
        leaveTheSummaryBeforeTheReply { root().findViewById<TextView>(R.id.summary_couponcode).apply { text = "SAVE10" }.onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        at(R.id.nav_paymethod)
        rows(R.id.pay_method_recycler, 2)
    }

    /** As leaveBeforeTheReply, for the summary's own queue and its two Backs; the touch block is lifted after. */
    private fun leaveTheSummaryBeforeTheReply(ask: () -> Unit) {
        val ended = AtomicBoolean()
        // The request, the listener and both Backs all happen inside synchronized(server). The
        // reply is awaited only after the lock is released.
        synchronized(server) {
            ask()
            at(R.id.nav_order_summary)
            (StandIn.shown(home) as OrderSummary).requestQueue!!.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { ended.set(true) })
            home.onBackPressed(); home.onBackPressed(); StandIn.idle()
        }
        StandIn.waitFor("the summary's reply") { ended.get() }
        StandIn.idle()
        // Once the reply is handled the window must accept touches again.
        assertEquals(0, home.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun deliveryWithoutAShippingList() {
        // The reply is the real one with shipping_address removed. The billing address must still
        // show while the shipping detail is hidden.
        StandIn.answering("checkout/getpaymentaddress", { r, given -> (given.handle(r) as JsonObject).apply { remove("shipping_address") } }) { toDelivery() }
        assertTrue(text(R.id.billing_add_detail).contains("12 King St E"))
        assertEquals(View.GONE, root().findViewById<View>(R.id.shipping_add_detail).visibility)
    }

    @Test
    fun deliveryShowsAddressesAndAddsOne() {
        toDelivery()
        assertTrue(text(R.id.billing_add_detail).contains("12 King St E"))
        assertTrue(text(R.id.shipping_add_detail).contains("Stone Cafe"))

        click(R.id.billing_add_card)
        at(R.id.nav_order_address)
        val country = root().findViewById<Spinner>(R.id.addrcountry)
        val state = root().findViewById<Spinner>(R.id.addrstate)
        // The form opens prefilled, with a name and a selected state.
        StandIn.waitFor("the address form") { text(R.id.addrname) == "Ava Stone" && state.selectedItem == "Ontario" }
        // An empty name must set an error on its field instead of submitting.
        StandIn.type(root(), R.id.addrname, "")
        click(R.id.indertadd_continue)
        assertNotNull(root().findViewById<TextInputLayout>(R.id.textInputLayout).error)

        StandIn.type(root(), R.id.addrname, "Stone Warehouse")
        StandIn.type(root(), R.id.addrstreet, "9 Harbour Rd")
        StandIn.type(root(), R.id.addrcity, "Buffalo")
        StandIn.type(root(), R.id.addrpincode, "14201")
        // Unticking the primary box keeps the billing address as it was.
        root().findViewById<CheckBox>(R.id.checkBoxbillingprimary).isChecked = false
        // the country as a device picks it, so its states load once; the state below as the host
        // picks: the listener is told at once, with no row view
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        country.setSelection(2)
        System.clearProperty("robolectric.useRealSpinnerSelection")
        // Picking the third country loads two states, with the first selected.
        StandIn.waitFor("the states") { state.adapter.count == 2 && state.selectedItem == "New York" }
        assertEquals(View.VISIBLE, state.visibility)
        // Picks the second state.
        state.setSelection(1)
        StandIn.idle()
        click(R.id.indertadd_continue)
        at(R.id.nav_delivery)
        StandIn.waitFor("the new address") { text(R.id.shipping_add_detail).contains("Stone Warehouse") }
        // The new address is the third in the customer's stored list. The asserts compare the ids
        // the form submitted for the chosen country and state.
        val added = server.find("customers", "customer_id", "1").getAsJsonArray("addresses")[2].asJsonObject
        assertEquals("223", added.get("country_id").asString)
        assertEquals("3613", added.get("zone_id").asString)
    }

    @Test
    fun shippingMethodIsPickedAndSubmitted() {
        toDelivery()
        click(R.id.delivery_continue)
        at(R.id.nav_shipping)
        val list = rows(R.id.shippingrecycler, 2)
        assertEquals("Flat Shipping Rate", list.getChildAt(0).findViewById<TextView>(R.id.ship_method_options).text.toString())
        assertEquals("$10.00", list.getChildAt(0).findViewById<TextView>(R.id.ship_method_price).text.toString())
        click(R.id.shipping_continue)
        // Continuing without a choice gives a toast and stays on the screen.
        assertEquals("Select Shipping method! to continue.", ShadowToast.getTextOfLatestToast())
        list.getChildAt(1).findViewById<View>(R.id.ship_method_card).performClick()
        click(R.id.shipping_continue)
        at(R.id.nav_paymethod)
        // The second option was submitted and stored for customer 1's checkout.
        assertEquals("free.free", server.db().getAsJsonObject("checkout").getAsJsonObject("1").get("shipping_method").asString)
        rows(R.id.pay_method_recycler, 2)
    }

    @Test
    fun paymentMethodIsPickedAndOpensSummary() {
        toPayment()
        val list = rows(R.id.pay_method_recycler, 2)
        assertEquals("Cash On Delivery", list.getChildAt(0).findViewById<TextView>(R.id.pay_method_options).text.toString())
        click(R.id.paymethod_continue)
        // As with shipping, continuing without a choice gives a toast.
        assertEquals("Select payment method! to continue.", ShadowToast.getTextOfLatestToast())
        list.getChildAt(0).findViewById<View>(R.id.pay_method_card).performClick()
        click(R.id.paymethod_continue)
        at(R.id.nav_order_summary)
        // The submission may land after navigation, so the stored method is polled.
        StandIn.waitFor("the submitted method") { server.db().getAsJsonObject("checkout").getAsJsonObject("1").get("payment_method")?.asString == "cod" }
        StandIn.waitFor("the summary") { text(R.id.summarycarttotaldata).isNotEmpty() }
    }

    @Test
    fun summaryShowsTotalsAndTakesAValidCoupon() {
        toSummary("cod")
        rows(R.id.summaryrecyclerview, 2)
        // The 24.97 sub-total plus the 10.00 flat shipping gives 34.97.
        assertEquals("$34.97", text(R.id.summarycarttotaldata))
        assertTrue(text(R.id.summarysubtotal).contains("Flat Shipping Rate"))
        assertTrue(coupon("NOSUCH").startsWith("Warning: Coupon is either invalid"))
        assertTrue(coupon("FLAT5").startsWith("Warning: Coupon is either invalid")) // needs a sub-total of $25
        assertEquals("$34.97", text(R.id.summarycarttotaldata))
        assertEquals("Success: Your coupon discount has been applied!", coupon("SAVE10"))
        // SAVE10 lowers the total by 2.50, from 34.97 to 32.47, and adds its own line to the
        // totals.
        StandIn.waitFor("the lower total") { text(R.id.summarycarttotaldata) == "$32.47" }
        assertTrue(text(R.id.summarysubtotal).contains("Coupon (SAVE10)"))
    }

    /** Types the code, presses the keyboard's search key and returns the toast that answers. */
    private fun coupon(code: String): String {
        // Reset so the wait below sees only the toast answering this code.
        ShadowToast.reset()
        val field = root().findViewById<TextView>(R.id.summary_couponcode)
        field.text = code
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.waitFor("the answer") { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun cashOnDeliveryPlacesTheOrder() {
        toSummary("cod")
        val orders = server.db().getAsJsonArray("orders").size()
        click(R.id.summary_checkout)
        at(R.id.nav_order_success)
        // 1003 follows the two stored orders, 1001 and 1002.
        StandIn.waitFor("the server's message") { text(R.id.ordersuccess_status).startsWith("Your order #1003 has been placed!") }
        assertEquals(View.VISIBLE, root().findViewById<View>(R.id.order_track).visibility)
        // The old size is the index of the order just added at the end.
        val order = server.db().getAsJsonArray("orders")[orders].asJsonObject
        assertEquals("1", order.get("customer_id").asString)
        assertEquals("cod", order.get("payment_method").asString)
        assertEquals(2, order.getAsJsonArray("products").size())
        // The last totals entry holds the order total.
        assertEquals(34.97, order.getAsJsonArray("totals").last().asJsonObject.get("value").asDouble, 0.001)
        assertEquals(0, cart().size())
        StandIn.waitFor("the badge to go") { badge() == 0 }

        click(R.id.order_track)
        at(R.id.nav_order)
        // The order list now has one row more, with the new order first.
        val newest = rows(R.id.ordershistoryrecycler, orders + 1).getChildAt(0)
        assertEquals("Orders #1003", newest.findViewById<TextView>(R.id.orderhistoryIds).text.toString())
        assertEquals("Pending", newest.findViewById<TextView>(R.id.orderhistoryStatus).text.toString())
    }

    @Test
    fun declinedCardLeadsBackToTheCart() {
        toSummary("stripepro")
        click(R.id.summary_checkout)
        payByCard()
        StandIn.waitFor("the failure") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("stripe payment failed: Your card was declined.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm()
        at(R.id.nav_cart)
        // The intent records the card picked in pickCard and was never confirmed. No order is
        // added and the cart keeps both lines.
        val intent = server.db().getAsJsonArray("payment_intents")[0].asJsonObject
        assertEquals("pm_card_visa", intent.get("payment_method_id").asString)
        assertEquals("requires_confirmation", intent.get("status").asString)
        assertEquals(2, server.db().getAsJsonArray("orders").size())
        assertEquals(2, cart().size())
        rows(R.id.cartrecyclerview, 2)
    }

    @Test
    fun paidCardIsConfirmedAndPlacesTheOrder() {
        Stripe.paymentSucceeds = true
        toSummary("stripepro")
        click(R.id.summary_checkout)
        payByCard()
        at(R.id.nav_order_success)
        StandIn.waitFor("the server's message") { text(R.id.ordersuccess_status).startsWith("Your order #1003 has been placed!") }
        // With payments succeeding, the intent is confirmed and the order is stored with the card
        // method.
        assertEquals("succeeded", server.db().getAsJsonArray("payment_intents")[0].asJsonObject.get("status").asString)
        assertEquals("stripepro", server.db().getAsJsonArray("orders")[2].asJsonObject.get("payment_method").asString)
        assertEquals(0, cart().size())
        StandIn.waitFor("the badge to go") { badge() == 0 }
    }

    @Test
    fun cardPaymentWithNoTotalsInTheSummary() {
        // Empties the totals in the payment reply, so the summary's total text can stay empty.
        StandIn.answering("checkout/submitpaymentmethod", { r, given -> (given.handle(r) as JsonObject).apply { getAsJsonObject("data").add("totals", JsonArray()) } }) {
            // The summary counts as loaded once its checkout button is visible.
            toSummary("stripepro") { root().findViewById<View>(R.id.summary_checkout).visibility == View.VISIBLE }
        }
        click(R.id.summary_checkout)
        payByCard()
        StandIn.waitFor("the failure") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("stripe payment failed: Your card was declined.", message())
    }

    @Test
    fun cardIntentServerErrorIsShown() {
        // The intent handler throws. The dialog's text must end with the exception message inside
        // the error body.
        StandIn.answering("checkout/createstripeintent", { _, _ -> throw IllegalStateException("no intent") }) {
            toSummary("stripepro")
            click(R.id.summary_checkout)
            pickCard()
            StandIn.waitFor("the failure") { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
        assertTrue(message(), message().endsWith("no intent\"}"))
        // After the failure the window accepts touches again.
        assertEquals(0, home.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun unreadableOrderConfirmationIsShown() {
        Stripe.paymentSucceeds = true
        // An HTML body for the order confirmation. The dialog must start with the confirmation
        // status prefix.
        StandIn.answering("checkout/stripeconfirm", { _, _ -> "<html>Service Unavailable</html>" }) {
            toSummary("stripepro")
            click(R.id.summary_checkout)
            payByCard()
            StandIn.waitFor("the failure") { ShadowDialog.getLatestDialog()?.isShowing == true }
        }
        assertTrue(message(), message().startsWith("order confirm status: "))
    }

    /** Plays Stripe's card picker (a saved card). */
    private fun pickCard() {
        val picker = shadowOf(home).nextStartedActivityForResult
        // Only the low 16 bits are compared; a request started from a fragment can carry other
        // bits above them.
        assertEquals(PaymentMethodsActivityStarter.REQUEST_CODE, picker.requestCode and 0xffff)
        // Answers the picker with a saved card's id, as its result extra.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(PaymentMethodsActivityStarter.Result.EXTRA, "pm_card_visa"))
    }

    /** Plays Stripe's card picker and its confirmation screen. */
    private fun payByCard() {
        pickCard()
        // The confirmation screen is the next for-result start whose action begins with
        // com.stripe. It may start only after the intent reply, hence the wait.
        StandIn.waitFor("Stripe's confirmation") { shadowOf(home).peekNextStartedActivityForResult().intent.action?.startsWith("com.stripe") == true }
        // Answered OK with an empty intent. Success or decline then depends on
        // Stripe.paymentSucceeds.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
    }
}
