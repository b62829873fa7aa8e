/*
 * Robolectric tests of the deals tab and the barcode scan flow, run through the signed-in Home
 * activity against the store server that StandIn.prepare returns. The deals tests switch the
 * bottom bar to deals. They read rows through texts and narrow the list with a category chip
 * through chip. The scan tests select the toolbar's scan item and then answer the scanner activity
 * through scan. Every test calls StandIn.prepare before StandIn.signedInHome, and waits for a list
 * size or text before asserting on it.
 */
package com.dravitec.supplyapply

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.ui.deals.DODProductAdaptor
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * The tall window qualifier leaves room for all four deal rows to be laid out as children at once,
 * and texts reads rows by child index.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class DealsScanTest {

    /**
     * Reads the given TextView from each attached child, in child order. It sees only rows the
     * list has laid out, not every adapter item. It throws if a row lacks the id.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /**
     * Clicks the chip at an adapter position after checking its label. The chip list must first
     * hold five items. Scrolling and idling create the holder at that position; without them
     * findViewHolderForAdapterPosition can return null and the !! throws.
     */
    private fun chip(root: View, position: Int, name: String) {
        val chips = root.findViewById<RecyclerView>(R.id.dodFilterRecycler)
        StandIn.waitFor("category chips") { chips.adapter!!.itemCount == 5 }
        chips.scrollToPosition(position)
        StandIn.idle()
        val button = chips.findViewHolderForAdapterPosition(position)!!.itemView as TextView
        assertEquals(name, button.text.toString())
        button.performClick()
    }

    /**
     * Unfiltered, the list holds four deals in a fixed order. The first deal shows the old price
     * $24.99 and the deal price $19.99. Its countdown must match hh:mm:ss and change after two
     * seconds of idling, which shows the timer ticks.
     */
    @Test
    fun dealsWithCountdownNarrowByChipAndOpenProduct() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_deals
        StandIn.idle()
        val root = StandIn.shown(home).requireView()
        val deals = root.findViewById<RecyclerView>(R.id.recyclerdeal)
        StandIn.waitFor("deals") { deals.adapter!!.itemCount == 4 }
        StandIn.idle()
        assertEquals(listOf("All-Purpose Cleaner 5L", "Spin Mop Set", "Nitrile Gloves (100)", "Surgical Masks (50)"), texts(deals, R.id.dod_product_title))
        assertEquals("$24.99", texts(deals, R.id.dod_wasprice)[0])
        // The deal price is trimmed, so whitespace around the bound value does not break the
        // comparison.
        assertEquals("$19.99", texts(deals, R.id.dod_price)[0].trim())
        val ends = texts(deals, R.id.dod_offerends)[0]
        assertTrue(ends, ends.matches(Regex("Offer ends in \\d\\d:\\d\\d:\\d\\d")))
        StandIn.idle(2000)
        assertNotEquals(ends, texts(deals, R.id.dod_offerends)[0])

        // Chip 3, Safety & PPE, keeps only the two safety deals, in the same relative order as the
        // full list.
        chip(root, 3, "Safety & PPE")
        StandIn.waitFor("safety deals") { deals.adapter!!.itemCount == 2 }
        StandIn.idle()
        assertEquals(listOf("Nitrile Gloves (100)", "Surgical Masks (50)"), texts(deals, R.id.dod_product_title))

        // Child 1 is the masks row. Clicking it must move to nav_product with finalcatid 60, and
        // the expected name is then passed to StandIn.product.
        deals.getChildAt(1).performClick()
        StandIn.idle()
        assertEquals(R.id.nav_product, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals("60", StandIn.shown(home).requireArguments().getString("finalcatid"))
        StandIn.product(home, "Surgical Masks (50)")
    }

    /**
     * Chip 2, Packaging, has no deals. The screen must show the server's empty-category text in
     * text_dod and keep that view visible.
     */
    @Test
    fun categoryWithoutDealsShowsServerMessage() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_deals
        StandIn.idle()
        val root = StandIn.shown(home).requireView()
        chip(root, 2, "Packaging")
        val text = root.findViewById<TextView>(R.id.text_dod)
        StandIn.waitFor("message") { text.text.toString() == "No deals of the day in this category" }
        assertTrue(text.isShown)
    }

    /**
     * Rebinding the first row's holder at position 1 copies what recycling does. The row must then
     * drop deal 50's strike-through and price. It must also run deal 53's own 20-second countdown
     * instead of the midnight one.
     */
    @Test
    fun recycledDealRowShowsItsOwnPriceAndCountdownAndLeavingReleasesTheScreen() {
        val server = StandIn.prepare()
        // Product 53 in the server's seed data is edited before Home opens, so the deals request
        // returns it without a special and ending 20 seconds from now.
        val mop = server.db().getAsJsonArray("products").map { it.asJsonObject }.first { it.get("product_id").asString == "53" }
        mop.remove("special") // a deal with no special, ending in 20 s
        // The end time is written in local time as yyyy-MM-dd HH:mm:ss.
        mop.addProperty("deal_end", LocalDateTime.now().plusSeconds(20).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
        val home = StandIn.signedInHome()
        // Volley threads alive before the deals tab opens are recorded here. The difference taken
        // after loading is then the set of threads started while the deals tab loaded.
        val before = StandIn.volleyThreads()
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        nav.selectedItemId = R.id.nav_deals
        StandIn.idle()
        val deals = StandIn.shown(home).requireView().findViewById<RecyclerView>(R.id.recyclerdeal)
        StandIn.waitFor("deals") { deals.adapter!!.itemCount == 4 }
        StandIn.idle()
        val own = StandIn.volleyThreads() - before
        val row = deals.getChildAt(0) // 50, $19.99 special, to midnight
        (deals.adapter as DODProductAdaptor).bindViewHolder(deals.getChildViewHolder(row) as DODProductAdaptor.DODProductViewholder, 1) // recycled for 53
        // Deal 53 has no special, so the strike-through flag left over from deal 50 must be
        // cleared and the price text emptied.
        assertEquals(0, row.findViewById<TextView>(R.id.dod_wasprice).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("", row.findViewById<TextView>(R.id.dod_price).text.toString())
        // Idling 25 s passes the 20 s end, so the countdown text must give way to the
        // offers_status string.
        StandIn.idle(25_000)
        assertEquals(home.getString(R.string.offers_status), row.findViewById<TextView>(R.id.dod_offerends).text.toString())

        // A third row's countdown is captured before the test leaves for Home. After leaving, the
        // text must stay frozen across two seconds, and every thread the deals tab started must
        // end.
        val other = deals.getChildAt(2).findViewById<TextView>(R.id.dod_offerends)
        nav.selectedItemId = R.id.nav_home
        StandIn.idle()
        val ends = other.text.toString()
        StandIn.idle(2000)
        assertEquals(ends, other.text.toString())
        // Without this check, an empty own would pass the none test below without proving
        // anything.
        assertTrue(own.isNotEmpty())
        StandIn.waitFor("the deals' threads to stop") { own.none { it.isAlive } }
        StandIn.stores(home)
    }

    /**
     * Takes the activity Home started for a result, checks it is CaptureActivity, and returns a
     * result to it. A null code sends RESULT_CANCELED with no data. Any other code sends RESULT_OK
     * with SCAN_RESULT and an EAN_13 format. Each call consumes one started-for-result entry, so
     * it must follow whatever launched the scanner.
     */
    private fun scan(home: Home, code: String?) {
        val capture = shadowOf(home).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component!!.className)
        val result = code?.let { Intent().putExtra("SCAN_RESULT", it).putExtra("SCAN_RESULT_FORMAT", "EAN_13") }
        shadowOf(home).receiveResult(capture.intent, if (code == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, result)
    }

    /**
     * Grants CAMERA to the application before Home exists, unless told not to, then selects the
     * toolbar's scan item. With the grant, the scanner has already been started when this returns.
     */
    private fun scanScreen(cameraAllowed: Boolean = true): Home {
        StandIn.prepare()
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = StandIn.signedInHome()
        home.onOptionsItemSelected(home.findViewById<Toolbar>(R.id.toolbarhomesp).menu.findItem(R.id.nav_scan))
        StandIn.idle()
        return home
    }

    /**
     * Without the grant, scan requests only CAMERA. The dialog's entry is consumed, the grant is
     * added, and PERMISSION_GRANTED is reported. After that, the next activity started for a
     * result must be the scanner.
     */
    @Test
    fun allowingTheCameraStartsTheScanner() {
        val home = scanScreen(cameraAllowed = false)
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(home).nextStartedActivityForResult // the system's permission dialog: Allow
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(CaptureActivity::class.java.name, shadowOf(home).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Code 0628915000587 must look up product 58, so the product destination opens with finalcatid
     * 58 for the gloves.
     */
    @Test
    fun scannedBarcodeOpensItsProduct() {
        val home = scanScreen()
        scan(home, "0628915000587")
        val nav = home.findNavController(R.id.nav_host_fragment)
        StandIn.waitFor("product screen") { nav.currentDestination!!.id == R.id.nav_product }
        assertEquals("58", StandIn.shown(home).requireArguments().getString("finalcatid"))
        StandIn.product(home, "Nitrile Gloves (100)")
    }

    /**
     * An unknown code fills scan_error with the not-found text and toasts an invalid code. Tapping
     * scan_error must start the scanner again, because the second scan call needs a new
     * CaptureActivity entry, and cancelling it toasts Scan Cancelled!.
     */
    @Test
    fun unknownBarcodeAndCancelledScan() {
        val home = scanScreen()
        scan(home, "0000000000000")
        val status = StandIn.shown(home).requireView().findViewById<TextView>(R.id.scan_error)
        StandIn.waitFor("not found") { status.text.toString() == "Product Not found - please try again.." }
        assertEquals("Invalid Bar/QR code.", ShadowToast.getTextOfLatestToast())

        status.performClick()
        scan(home, null)
        assertEquals("Scan Cancelled!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Backing out while the scanbarcode reply is held must leave the nav controller on nav_home
     * once the reply arrives.
     */
    @Test
    fun leavingBeforeTheLookupAnswersStaysWhereTheUserWent() {
        val home = scanScreen()
        StandIn.leaveBeforeTheReply("product/scanbarcode") {
            scan(home, "0628915000587")
            home.onBackPressed()
            StandIn.idle()
        }
        assertEquals(R.id.nav_home, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        StandIn.stores(home)
    }
}
