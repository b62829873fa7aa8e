/*
 * Robolectric tests of Home's product search. Each test signs in through StandIn.signedInHome,
 * opens the search box from the toolbar, then types or submits text and checks suggestions, paged
 * results, the filter and sort screens, adding to the cart and the stopping of request threads.
 * The private helpers chain searchBox, results, rows, filterScreen, apply and sort. Each helper
 * ends by running the main looper with StandIn.idle or StandIn.waitFor, because navigation commits
 * and server replies arrive asynchronously. State carried between steps lives in the server's db,
 * which StandIn.prepare resets, and in the Config statics, which the local prepare clears.
 */
package com.dravitec.supplyapply

import android.graphics.Paint
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckedTextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.search.SearchResult
import com.dravitec.supplyapply.search.SearchResultAdaptor
import com.dravitec.supplyapply.ui.dialog.SortDialogFragment
import com.dravitec.supplyapply.ui.filter.ColorAdaptor
import com.dravitec.supplyapply.ui.filter.FilterCatAdaptor
import com.dravitec.supplyapply.ui.filter.FilterFragment
import com.google.android.material.card.MaterialCardView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import com.android.volley.RequestQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // a screen tall enough for every row of a list
class SearchTest {

    /** The stand-in, and no filter chosen before as in a fresh process: the app keeps it in Config, whose statics outlive a test. */
    private fun prepare() = StandIn.prepare().also {
        // Only the tests that open the filter or sort screen call this; the others call
        // StandIn.prepare directly.
        com.dravitec.supplyapply.networking.Config.apply { selColor = null; selcategory = null; selBrand = ""; selMinPrice = null; selMaxprice = null }
    }

    private fun searchBox(home: Home): AutoCompleteTextView {
        // Home must already show its toolbar with the menu inflated. Idling afterwards lets the
        // navigation to the search screen commit before its view is read.
        home.onOptionsItemSelected(home.findViewById<Toolbar>(R.id.toolbarhomesp).menu.findItem(R.id.nav_search))
        StandIn.idle()
        return StandIn.shown(home).requireView().findViewById(R.id.searchbox)
    }

    /** Submits the text as the keyboard's search key does and returns the result list. */
    private fun results(home: Home, text: String): RecyclerView {
        val box = searchBox(home)
        box.setText(text)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        StandIn.idle()
        // Fails clearly if submitting did not move to SearchResult, rather than looking up the
        // result list on the search screen.
        assertTrue(StandIn.shown(home) is SearchResult)
        return StandIn.shown(home).requireView().findViewById(R.id.recyclersearchresult)
    }

    /**
     * Waits for exactly count items, lays the list out and waits for pagesearchresult to hide. For
     * "sf" at two items a page, a count of 3 means page 2 has arrived.
     */
    private fun rows(list: RecyclerView, count: Int) = StandIn.rows(list, count, R.id.pagesearchresult)

    /** Opens the filter screen of the results shown and waits for its data. */
    private fun filterScreen(home: Home): View {
        StandIn.shown(home).requireView().findViewById<View>(R.id.searchfilterclick).performClick()
        StandIn.idle()
        val root = (StandIn.shown(home) as FilterFragment).requireView()
        // The filter layout becomes visible only once its data has arrived, so reading chips or
        // tiles earlier would find them empty.
        StandIn.waitFor("filter data") { root.findViewById<View>(R.id.filterconslay).visibility == View.VISIBLE }
        return root
    }

    private fun apply(home: Home, root: View): RecyclerView {
        root.findViewById<View>(R.id.filterApply).performClick()
        StandIn.idle()
        // Returns the list of the newly shown results without waiting; callers pass it to rows.
        return StandIn.shown(home).requireView().findViewById(R.id.recyclersearchresult)
    }

    /** Picks Price (Low > High) on the sort sheet of the results shown and returns the sorted results' list. */
    private fun sort(home: Home): RecyclerView {
        val before = StandIn.shown(home)
        before.requireView().findViewById<View>(R.id.searchsortclick).performClick()
        StandIn.idle()
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val options = host.childFragmentManager.fragments.filterIsInstance<SortDialogFragment>().single().requireView() as ListView
        // Position 3 is only meaningful once all six options are bound.
        StandIn.waitFor("sort options") { options.adapter?.count == 6 }
        options.performItemClick(null, 3, 3)
        StandIn.waitFor("the sorted results") { StandIn.shown(home) is SearchResult && StandIn.shown(home) !== before }
        return StandIn.shown(home).requireView().findViewById(R.id.recyclersearchresult)
    }

    /**
     * Reads only rows that exist as children, in layout order, which is why the screen is
     * configured tall enough for every row.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.sr_product_title).text.toString() }

    @Test
    fun typingSuggestsAndPickingOpensTheProduct() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val box = searchBox(home)
        box.setText("glo")
        // Waits for exactly one suggestion; a second match would fail the wait by timeout.
        StandIn.waitFor("suggestions") { box.adapter?.count == 1 }
        assertTrue(box.isPopupShowing)
        assertEquals("Nitrile Gloves (100)", box.adapter.getItem(0).toString())
        // Selecting row 0 and then completing picks the suggestion the way a tap on the popup
        // does.
        box.listSelection = 0
        box.performCompletion()
        StandIn.idle()
        assertEquals(R.id.nav_product, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        // The picked product's id, 58, reaches the product screen under the argument finalcatid.
        assertEquals("58", StandIn.shown(home).requireArguments().getString("finalcatid"))
        StandIn.product(home, "Nitrile Gloves (100)")
    }

    @Test
    fun textWithoutSuggestionsShowsServerMessage() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val box = searchBox(home)
        // Only typed, not submitted, so the message appears on the search screen itself.
        box.setText("xyz")
        val text = StandIn.shown(home).requireView().findViewById<TextView>(R.id.text_search)
        StandIn.waitFor("message") { text.text.toString() == "No product matches xyz" }
    }

    @Test
    fun submittingShowsMatchesPageByPage() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val list = rows(results(home, "sf"), 3) // model SF-...: 58, 59 on page 1 (2 a page), 60 on page 2 as the list shows its end
        // The toast shows that reaching the end of page 1 asked for page 2.
        assertEquals("Hang on!  Loading more...", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Nitrile Gloves (100)", "N95 Respirator (20)", "Surgical Masks (50)"), titles(list))
        // The toolbar title shows the submitted query.
        assertEquals("sf", home.findViewById<TextView>(R.id.fragment_name).text.toString())
    }

    @Test
    fun queryWithoutMatchShowsServerMessage() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        results(home, "xyz")
        val text = StandIn.shown(home).requireView().findViewById<TextView>(R.id.text_searchresult)
        StandIn.waitFor("message") { text.text.toString() == "No products found for xyz\uD83D\uDE13" }
        // isShown also requires every ancestor to be visible, not just the text view.
        assertTrue(text.isShown)
    }

    @Test
    fun filterNarrowsAndSortReordersResults() {
        prepare()
        val home = StandIn.signedInHome()
        rows(results(home, "mop"), 2) // 53 Spin Mop Set (Blue, Red; $34 special), 54 Mop Bucket (Blue, Green; $29.50)
        val root = filterScreen(home)
        assertEquals("search", StandIn.shown(home).requireArguments().getString("filtercall"))
        var colors = rows(root.findViewById(R.id.filterrecyclerView), 3)
        // Ticks Red, the second of three colours.
        colors.getChildAt(1).findViewById<View>(R.id.filter_color_view).performClick() // Red
        (colors.adapter as ColorAdaptor).bindViewHolder(colors.getChildViewHolder(colors.getChildAt(1)) as ColorAdaptor.ViewHolder, 0) // recycled for Blue
        assertEquals(false, colors.getChildAt(1).findViewById<CheckedTextView>(R.id.filter_color_view).isChecked)
        // Of the two mops, only the Spin Mop Set comes in Red.
        assertEquals(listOf("Spin Mop Set"), titles(rows(apply(home, root), 1)))
        val again = filterScreen(home) // Red marked from the last apply; a tap takes it off, and a rebind keeps it off
        colors = rows(again.findViewById(R.id.filterrecyclerView), 3)
        colors.getChildAt(1).findViewById<View>(R.id.filter_color_view).performClick()
        (colors.adapter as ColorAdaptor).bindViewHolder(colors.getChildViewHolder(colors.getChildAt(1)) as ColorAdaptor.ViewHolder, 1)
        assertEquals(false, colors.getChildAt(1).findViewById<CheckedTextView>(R.id.filter_color_view).isChecked)
        // With Red taken off again, both mops return.
        assertEquals(2, rows(apply(home, again), 2).childCount)

        // The Low > High order puts the $29.50 bucket before the $34 special price of the Spin Mop
        // Set.
        assertEquals(listOf("Mop Bucket with Wringer 20L", "Spin Mop Set"), titles(rows(sort(home), 2)))
    }

    @Test
    fun addToCartFromResultsGrowsCartAndBadge() {
        val server = StandIn.prepare()
        val home = StandIn.signedInHome()
        val list = rows(results(home, "sf"), 3)
        // A row whose product has options hides its quick add.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.srclickview).visibility) // 58 has options
        val n95 = list.getChildAt(1)
        // One tap raises the row's quantity from 1 to 2.
        n95.findViewById<View>(R.id.sr_increase).performClick()
        n95.findViewById<View>(R.id.sr_addtocart).performClick()
        // The badge's 5 is the seeded cart count plus 2. recycledRowShowsItsOwnPriceAndQuantity
        // reaches 4 after adding 1 from the same seed.
        StandIn.cartBadge(home, 5)
        assertEquals("Success: You have added N95 Respirator (20) to your shopping cart!", ShadowToast.getTextOfLatestToast())
        // Customer "1"'s cart is a JSON array, and its last line is the one just added.
        val line = server.db().getAsJsonObject("carts").getAsJsonArray("1").last().asJsonObject
        assertEquals("59", line.get("product_id").asString)
        assertEquals(2, line.get("quantity").asInt)
    }

    @Test
    fun twoWordSearchAndBrandWithPlusKeepTheirWholeTextThroughFilterAndSort() {
        prepare()
        val home = StandIn.signedInHome()
        assertEquals(listOf("All-Purpose Cleaner 5L"), titles(rows(results(home, "purpose cleaner"), 1))) // page 2 is past the end
        val root = filterScreen(home)
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // select as a tap does, through layout
        // Index 1 of the brand dropdown is Clean+Co.
        root.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).setSelection(1) // Clean+Co
        // Laying the screen out lets the spinner deliver its selection to the app's listener while
        // the property is still set.
        StandIn.layout(root)
        // Cleared right away so the property does not carry over into later tests in the JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        assertEquals(listOf("All-Purpose Cleaner 5L"), titles(rows(apply(home, root), 1)))

        // The one cleaner must still come back after sorting with both the two-word query and the
        // brand applied.
        assertEquals(listOf("All-Purpose Cleaner 5L"), titles(rows(sort(home), 1)))
    }

    @Test
    fun reopenedFilterKeepsTheChosenCategoryMarkedAndSelected() {
        prepare()
        val home = StandIn.signedInHome()
        rows(results(home, "sf"), 3) // 58 in Gloves, 59 and 60 in Masks
        var root = filterScreen(home)
        // Picks the second tile, Masks, which leaves out 58 in Gloves.
        rows(root.findViewById(R.id.filter_cat_recycler), 2).getChildAt(1).findViewById<View>(R.id.filtercatmage).performClick() // Masks
        assertEquals(listOf("N95 Respirator (20)", "Surgical Masks (50)"), titles(rows(apply(home, root), 2)))
        root = filterScreen(home)
        val tiles = rows(root.findViewById(R.id.filter_cat_recycler), 2)
        val masks = tiles.getChildAt(1).findViewById<MaterialCardView>(R.id.filtercatcardview)
        // On reopening, the applied category's card is drawn in the primary colour.
        assertEquals(ContextCompat.getColor(home, R.color.colorPrimarysp), masks.cardBackgroundColor.defaultColor)
        (tiles.adapter as FilterCatAdaptor).bindViewHolder(tiles.getChildViewHolder(tiles.getChildAt(1)) as FilterCatAdaptor.ViewHolder, 0) // recycled for Gloves
        assertEquals(ContextCompat.getColor(home, R.color.colorcardbackground), masks.cardBackgroundColor.defaultColor)
        // The rebind alone does not change the chosen category, so applying still gives the two
        // masks.
        assertEquals(listOf("N95 Respirator (20)", "Surgical Masks (50)"), titles(rows(apply(home, root), 2)))
        root = filterScreen(home) // Masks highlighted again; a tap takes it off, and a rebind keeps it off
        val again = rows(root.findViewById(R.id.filter_cat_recycler), 2)
        again.getChildAt(1).findViewById<View>(R.id.filtercatmage).performClick()
        (again.adapter as FilterCatAdaptor).bindViewHolder(again.getChildViewHolder(again.getChildAt(1)) as FilterCatAdaptor.ViewHolder, 1)
        assertEquals(ContextCompat.getColor(home, R.color.colorcardbackground), again.getChildAt(1).findViewById<MaterialCardView>(R.id.filtercatcardview).cardBackgroundColor.defaultColor)
        // With no category chosen, all three "sf" products return.
        assertEquals(3, rows(apply(home, root), 3).childCount)
    }

    @Test
    fun leavingResultsStopsTheirRequestThreads() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val suggested = AtomicInteger()
        // Counts every finished autocomplete request on the app's shared queue, whichever screen
        // sent it.
        SupplyApply.instance.requestQueue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { if (it.url.contains("search/autocomplete")) suggested.incrementAndGet() })
        StandIn.leavingStopsItsThreads(home) { rows(results(home, "sf"), 3) }
        StandIn.waitFor("the suggestions for the text typed and for the text restored after Back") { suggested.get() == 2 }
    }

    @Test
    fun leavingTheFilterBeforeItsReply() {
        prepare()
        val home = StandIn.signedInHome()
        rows(results(home, "mop"), 2)
        // The category/filters reply is held until these steps finish. The filter screen is
        // therefore opened and left before the reply lands.
        StandIn.leaveBeforeTheReply("category/filters") { StandIn.shown(home).requireView().findViewById<View>(R.id.searchfilterclick).performClick(); StandIn.idle(); home.onBackPressed(); StandIn.idle() }
        assertTrue(StandIn.shown(home) is SearchResult)
        // The results screen must survive the late reply with its two rows intact.
        rows(StandIn.shown(home).requireView().findViewById(R.id.recyclersearchresult), 2)
    }

    @Test
    fun recycledRowShowsItsOwnPriceAndQuantity() {
        val server = StandIn.prepare()
        val home = StandIn.signedInHome()
        val list = rows(results(home, "sf"), 3)
        val row = list.getChildViewHolder(list.getChildAt(2)) as SearchResultAdaptor.Viewholder // 60, $11.99 special
        // Raises product 60's row to 2 before the holder is reused.
        row.itemView.findViewById<View>(R.id.sr_increase).performClick()
        (list.adapter as SearchResultAdaptor).bindViewHolder(row, 1) // recycled for 59, which has no special
        // A stale strike-through, case price or quantity left over from 60 would fail these
        // checks.
        assertEquals(0, row.itemView.findViewById<TextView>(R.id.sr_pricepiece).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("", row.itemView.findViewById<TextView>(R.id.sr_pricecase).text.toString())
        assertEquals("1", row.itemView.findViewById<TextView>(R.id.sr_qtyupdate).text.toString())
        row.itemView.findViewById<View>(R.id.sr_addtocart).performClick()
        // The seeded cart holds two lines, so the added line makes three.
        StandIn.waitFor("the added line") { server.db().getAsJsonObject("carts").getAsJsonArray("1").size() == 3 }
        // The quantity sent is the rebound row's 1, not the 2 set before the rebind.
        assertEquals(1, server.db().getAsJsonObject("carts").getAsJsonArray("1").last().asJsonObject.get("quantity").asInt)
        StandIn.cartBadge(home, 4)
    }
}
