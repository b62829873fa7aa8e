/*
 * Robolectric tests that drive the catalog from a signed-in Home screen. They cover the category
 * tree, paged product lists, cart and wishlist taps, the filter and sort screens, and replies that
 * fail or come late. Each test gets a fresh server and Home from setUp and reaches a product list
 * through open or chemicals. It then taps views and checks both the screen and the server's JSON
 * store from server.db(), where carts and wishlists sit under customer key "1". Every helper reads
 * whichever fragment StandIn.shown reports at that moment, so checks follow the screen on top
 * after each tap and wait. Filter tests always pair filterScreen with apply.
 */
package com.dravitec.supplyapply

import android.graphics.Paint
import android.view.View
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.adaptor.CatProductAdaptor
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.category.CategoryList
import com.dravitec.supplyapply.ui.dialog.SortDialogFragment
import com.dravitec.supplyapply.ui.filter.ColorAdaptor
import com.dravitec.supplyapply.ui.filter.FilterFragment
import com.dravitec.supplyapply.ui.product.CategoryProduct
import org.florescu.android.rangeseekbar.RangeSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StoreServer

/**
 * Runs the activity, fragments, toasts and dialogs on the JVM, so taps and their results are
 * checked without a device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // a screen tall enough for every row of a list
class CatalogTest {
    private lateinit var server: StoreServer
    private lateinit var home: Home

    @Before
    fun setUp() {
        // The server is prepared before the signed-in Home is built, and both are made anew for
        // every test.
        server = StandIn.prepare()
        home = StandIn.signedInHome()
    }

    /**
     * Each destination sets this Home title, for example "Chemicals", or "Mops & Buckets Filter"
     * on a filter screen.
     */
    private fun title() = home.findViewById<TextView>(R.id.fragment_name).text.toString()

    /**
     * Every list goes through StandIn.rows with the expected row count, including the store,
     * subcategory and colour lists, and always passes the product list's paging-progress id.
     */
    private fun rows(list: RecyclerView, count: Int) = StandIn.rows(list, count, R.id.pageprogress_catproduct)

    /**
     * Reads only the children that are attached, in layout order, so it sees every row only
     * because the screen qualifier is tall.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** Taps a store on Home, then the given rows of the category screens, and returns the product list that opens. */
    private fun open(store: Int, vararg path: Int): RecyclerView {
        // Store 0 leads to Cleaning Supplies and store 1 to Packaging, as the tests below show.
        val stores = rows(home.findViewById(R.id.categoryrecycler), 4)
        stores.getChildAt(store).performClick()
        StandIn.idle(600)
        for (row in path) {
            // The subcategory list is looked up again on each pass, because every tap puts a new
            // CategoryList on top.
            val list = StandIn.shown(home).requireView().findViewById<RecyclerView>(R.id.subcatrecycler)
            // Waits until the adapter has items, so the row count asked for comes from the loaded
            // data.
            StandIn.waitFor("subcategories") { (list.adapter?.itemCount ?: 0) > 0 }
            // The !! holds because the wait above saw a non-null adapter with items.
            rows(list, list.adapter!!.itemCount).getChildAt(row).performClick()
            StandIn.idle()
        }
        // Only a leaf opens CategoryProduct; for example, open(0, 1, 0) goes Cleaning Supplies >
        // Tools > Mops & Buckets.
        StandIn.waitFor("the product list") { StandIn.shown(home) is CategoryProduct }
        return StandIn.shown(home).requireView().findViewById(R.id.catproductrecycler)
    }

    private fun chemicals() = open(0, 0) // Cleaning Supplies > Chemicals: products 50, 51, 52

    /**
     * Finds a view inside the row at the given child index, so the index matches the product order
     * on screen.
     */
    private fun product(list: RecyclerView, row: Int, id: Int) = list.getChildAt(row).findViewById<View>(id)

    private fun navFragment(): Fragment = StandIn.shown(home)

    /**
     * Compares drawables by constantState, because each getDrawable call returns a new Drawable
     * object while loads of the same resource share a state.
     */
    private fun image(id: Int) = home.getDrawable(id)!!.constantState

    @Test
    fun categoryTreeFromHomeToProducts() {
        rows(home.findViewById(R.id.categoryrecycler), 4).getChildAt(0).performClick()
        StandIn.idle(600)
        assertTrue(navFragment() is CategoryList)
        assertEquals("Cleaning Supplies", title())
        // Cleaning Supplies has two children, and the second one, Tools, is tapped next.
        val top = rows(navFragment().requireView().findViewById(R.id.subcatrecycler), 2)
        assertEquals(listOf("Chemicals", "Tools"), texts(top, R.id.subcategorytitle))
        top.getChildAt(1).performClick()
        StandIn.idle()
        assertEquals("Tools", title())
        val tools = rows(navFragment().requireView().findViewById(R.id.subcatrecycler), 2)
        assertEquals(listOf("Mops & Buckets", "Brushes"), texts(tools, R.id.subcategorytitle))
        tools.getChildAt(0).performClick()
        // Waits instead of idling, since the leaf's products arrive after the tap.
        StandIn.waitFor("the product list") { navFragment() is CategoryProduct }
        val products = rows(navFragment().requireView().findViewById(R.id.catproductrecycler), 2)
        assertEquals(listOf("Spin Mop Set", "Mop Bucket with Wringer 20L"), texts(products, R.id.cart_product_title))
        // The title follows the leaf the user tapped, not its parent.
        assertEquals("Mops & Buckets", title())
        // 53 is on customer 1's wishlist in the seed
        assertEquals(image(R.drawable.ic_added_wishlist), product(products, 0, R.id.cat_wishlist).background.constantState)
    }

    @Test
    fun backFromALeafsProductsReturnsToTheParentsList() {
        // Packaging > Tape shows one product; back should land on Packaging's subcategories, not
        // on Home.
        rows(open(1, 1), 1) // Packaging > Tape: 57
        home.onBackPressed()
        StandIn.idle()
        assertEquals(listOf("Boxes", "Tape"), texts(rows(navFragment().requireView().findViewById(R.id.subcatrecycler), 2), R.id.subcategorytitle))
        assertEquals("Packaging", title())
    }

    @Test
    fun productsArePagedAndSpecialIsStruckThrough() {
        val list = rows(chemicals(), 3)
        // The toast appears while further pages load, which shows the three rows come from more
        // than one page.
        assertEquals("Hang on!  Loading more...", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("All-Purpose Cleaner 5L", "Disinfectant Spray 750ml", "Glass Cleaner 1L"), texts(list, R.id.cart_product_title))
        val price = product(list, 0, R.id.cart_price) as TextView
        assertEquals("$24.99", price.text.toString())
        // A product with a special shows its regular price struck through ($24.99) and the special
        // ($19.99) beside it.
        assertTrue(price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("$19.99", (product(list, 0, R.id.cart_priceuint) as TextView).text.toString())
        // past the last page (3): the list stays, no error text
        StandIn.idle(1000)
        // After a long idle the count stays 3, so no empty page after the last one adds rows or
        // shows the message.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(View.GONE, navFragment().requireView().findViewById<View>(R.id.txt_catproduct).visibility)
    }

    @Test
    fun recycledRowShowsItsOwnPriceAndQuantity() {
        val list = rows(chemicals(), 3)
        val adaptor = list.adapter as CatProductAdaptor
        val row = list.getChildViewHolder(list.getChildAt(0)) as CatProductAdaptor.CatProductModelViewholder // 50, $19.99 special
        // Rebinding the special's row to product 52 must clear both the strike-through and the
        // special text.
        adaptor.bindViewHolder(row, 2) // recycled for 52, which has no special
        assertEquals(0, row.itemView.findViewById<TextView>(R.id.cart_price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)
        assertEquals("", row.itemView.findViewById<TextView>(R.id.cart_priceuint).text.toString())
        // The quantity is raised while the row is bound to 52; rebinding to 51 must show 51's own
        // "1", not the raised count.
        row.itemView.findViewById<View>(R.id.cart_increase).performClick()
        adaptor.bindViewHolder(row, 1) // recycled again for 51
        assertEquals("1", row.itemView.findViewById<TextView>(R.id.cart_qtyupdate).text.toString())
        // cart_remove is the tap that sends the shown quantity to the cart, as the server's rising
        // quantity proves.
        row.itemView.findViewById<View>(R.id.cart_remove).performClick()
        StandIn.waitFor("the added line") { server.db().getAsJsonObject("carts").getAsJsonArray("1")[0].asJsonObject.get("quantity").asInt == 3 } // 2 + 1
        // The badge reads 4 here and 6 in addToCartUpdatesCartAndBadge, a difference that matches
        // the 1 versus 3 units added.
        StandIn.cartBadge(home, 4)
    }

    @Test
    fun addToCartUpdatesCartAndBadge() {
        val list = rows(chemicals(), 3)
        // Two increases take the shown quantity from 1 to 3, and the cart_remove tap then adds all
        // 3.
        product(list, 1, R.id.cart_increase).performClick()
        product(list, 1, R.id.cart_increase).performClick()
        product(list, 1, R.id.cart_remove).performClick()
        StandIn.cartBadge(home, 6)
        val line = server.db().getAsJsonObject("carts").getAsJsonArray("1")[0].asJsonObject
        assertEquals("51", line.get("product_id").asString)
        assertEquals(5, line.get("quantity").asInt) // 2 in the seed + 3
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Disinfectant Spray 750ml"))
    }

    @Test
    fun outOfStockIsRefused() {
        val list = rows(chemicals(), 3)
        // Row 2 is product 52; the tap is refused with a toast, and the seed's two cart lines stay
        // as they were.
        product(list, 2, R.id.cart_remove).performClick()
        StandIn.idle()
        assertEquals("Product is out of stock! please try other products.", ShadowToast.getTextOfLatestToast())
        assertEquals(2, server.db().getAsJsonObject("carts").getAsJsonArray("1").size())
    }

    @Test
    fun guestGetsThePopUp() {
        val list = rows(chemicals(), 3)
        // Signs out while the list is still shown, then waits until the stored user id is gone.
        SupplyApply.instance.SIGNOUTSupplyApply()
        StandIn.waitFor("sign-out") { SupplyApplyPref.GETUSERID() == null }
        product(list, 1, R.id.cart_remove).performClick()
        StandIn.idle()
        // A guest gets a dialog instead of a cart change.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, server.db().getAsJsonObject("carts").getAsJsonArray("1").size())
    }

    @Test
    fun wishlistAddTurnsIconToAdded() {
        val list = rows(chemicals(), 3)
        val icon = product(list, 0, R.id.cat_wishlist)
        // Product 50 starts off the wishlist, unlike 53, which the seed already lists.
        assertEquals(image(R.drawable.ic_wishlist), icon.background.constantState)
        icon.performClick()
        StandIn.waitFor("the added icon") { icon.background.constantState == image(R.drawable.ic_added_wishlist) }
        // The wishlist stores the product id as a quoted string, so the check looks for "50" with
        // its quotes.
        assertTrue(server.db().getAsJsonObject("wishlists").getAsJsonArray("1").toString().contains("\"50\""))
    }

    /** Opens the filter screen of a product list and waits for its data. */
    private fun filterScreen(): View {
        // The filter opens from the product list and replaces it on top; filterconslay turning
        // visible marks that its data has loaded.
        navFragment().requireView().findViewById<View>(R.id.catfilterclick).performClick()
        StandIn.idle()
        assertTrue(navFragment() is FilterFragment)
        val root = navFragment().requireView()
        StandIn.waitFor("filter data") { root.findViewById<View>(R.id.filterconslay).visibility == View.VISIBLE }
        // Lays out the filter screen so the spinner and the colour rows exist before anyone reads
        // them.
        StandIn.layout(root)
        return root
    }

    private fun apply(root: View): RecyclerView {
        // Applying always returns to a CategoryProduct, whose list is returned to the caller.
        root.findViewById<View>(R.id.filterApply).performClick()
        StandIn.waitFor("the filtered list") { navFragment() is CategoryProduct }
        return navFragment().requireView().findViewById(R.id.catproductrecycler)
    }

    @Test
    fun filterShowsRangeBrandsColoursAndNarrows() {
        rows(open(0, 1, 0), 2) // Cleaning Supplies > Tools > Mops & Buckets: 53 (Blue, Red; $34 special), 54 (Blue, Green; $29.50)
        val root = filterScreen()
        assertEquals("Mops & Buckets Filter", title())
        // The range shows $29 for 54's $29.50 and $34 for 53's special price, so the bounds are
        // whole dollars, taken from the special where there is one.
        assertEquals("$29", root.findViewById<TextView>(R.id.filterminprice).text.toString())
        assertEquals("$34", root.findViewById<TextView>(R.id.filtermaxprice).text.toString())
        val brands = root.findViewById<AppCompatSpinner>(R.id.filterbrands_dd)
        // Position 0 is a prompt, so the first real brand is at position 1.
        assertEquals(listOf("Select Brand", "MopMaster"), (0 until brands.count).map { brands.getItemAtPosition(it).toString() })
        // The colours are listed as Blue, Red, Green; only 53 has Red, which leaves one product
        // after the filter.
        val colours = rows(root.findViewById(R.id.filterrecyclerView), 3)
        assertEquals(1, root.findViewById<RecyclerView>(R.id.filter_cat_recycler).adapter!!.itemCount)
        colours.getChildAt(1).findViewById<View>(R.id.filter_color_view).performClick() // Red
        val list = rows(apply(root), 1)
        assertEquals(listOf("Spin Mop Set"), texts(list, R.id.cart_product_title))
    }

    @Test
    fun filterBrandAndPriceNarrowOrEmpty() {
        rows(chemicals(), 3) // 50 Clean+Co $19.99 special, 51 Clean+Co $7.49, 52 Shine $5.99
        var root = filterScreen()
        System.setProperty("robolectric.useRealSpinnerSelection", "true") // select as a tap does, through layout
        root.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).setSelection(1) // Clean+Co
        StandIn.layout(root)
        // Clearing the property right after keeps the default spinner behaviour for every other
        // test.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        // Clean+Co narrows the list to products 50 and 51.
        assertEquals(listOf("All-Purpose Cleaner 5L", "Disinfectant Spray 750ml"), texts(rows(apply(root), 2), R.id.cart_product_title))

        root = filterScreen() // the brand picked before is restored
        assertEquals("Clean+Co", root.findViewById<AppCompatSpinner>(R.id.filterbrands_dd).selectedItem)
        // With Clean+Co kept and a maximum of 6, both 50 ($19.99 special) and 51 ($7.49) fall
        // outside the range, so the list is empty.
        @Suppress("UNCHECKED_CAST")
        (root.findViewById<View>(R.id.filterseekBar) as RangeSeekBar<Int>).selectedMaxValue = 6
        StandIn.idle()
        apply(root)
        val message = navFragment().requireView().findViewById<TextView>(R.id.txt_catproduct)
        // An empty result shows txt_catproduct instead of rows.
        StandIn.waitFor("the empty result") { message.visibility == View.VISIBLE }
        assertEquals("No products found\uD83D\uDE13", message.text.toString())
    }

    @Test
    fun goingBackToTheFilterKeepsTheChosenColourMarkedAndSelected() {
        rows(open(0, 1, 0), 2) // Mops & Buckets: 53 (Blue, Red), 54 (Blue, Green)
        var root = filterScreen()
        // Green is only on product 54.
        rows(root.findViewById(R.id.filterrecyclerView), 3).getChildAt(2).findViewById<View>(R.id.filter_color_view).performClick() // Green
        assertEquals(listOf("Mop Bucket with Wringer 20L"), texts(rows(apply(root), 1), R.id.cart_product_title))
        // Back from the filtered list returns to the filter screen, not to the unfiltered list.
        home.onBackPressed()
        StandIn.idle()
        root = navFragment().requireView()
        StandIn.waitFor("filter data") { root.findViewById<View>(R.id.filterconslay).visibility == View.VISIBLE }
        StandIn.layout(root)
        val colours = rows(root.findViewById(R.id.filterrecyclerView), 3)
        val green = colours.getChildAt(2).findViewById<CheckedTextView>(R.id.filter_color_view)
        assertTrue(green.isChecked)
        (colours.adapter as ColorAdaptor).bindViewHolder(colours.getChildViewHolder(colours.getChildAt(2)) as ColorAdaptor.ViewHolder, 0) // recycled for Blue
        // Rebinding Green's row to Blue must clear its check, so the marked state belongs to the
        // colour, not to the recycled view.
        assertFalse(green.isChecked)
        // Applying again still filters by Green, so the choice survives the back step and the
        // recycling.
        assertEquals(listOf("Mop Bucket with Wringer 20L"), texts(rows(apply(root), 1), R.id.cart_product_title))
    }

    @Test
    fun sortSheetListsOptionsAndReorders() {
        rows(chemicals(), 3)
        // Keeps the unsorted fragment so the wait below can tell the new product list apart from
        // it.
        val unsorted = navFragment()
        unsorted.requireView().findViewById<View>(R.id.catsortclick).performClick()
        StandIn.idle()
        assertEquals("Sort by", title()) // the destination's label while the sheet is up
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The sheet is a child of the nav host; single() fails if there is no sort sheet or more
        // than one.
        val sheet = host.childFragmentManager.fragments.filterIsInstance<SortDialogFragment>().single()
        val options = sheet.requireView() as ListView
        StandIn.waitFor("sort options") { options.adapter?.count == 6 }
        assertEquals("Price (Low > High)", options.adapter.getItem(3))
        // Passing a null view with position 3 chooses the low-to-high price option.
        options.performItemClick(null, 3, 3)
        StandIn.waitFor("the sorted list") { navFragment() is CategoryProduct && navFragment() !== unsorted }
        val list = rows(navFragment().requireView().findViewById(R.id.catproductrecycler), 3)
        // Sorted ascending: 52 at $5.99, 51 at $7.49, then 50 at $19.99.
        assertEquals(listOf("Glass Cleaner 1L", "Disinfectant Spray 750ml", "All-Purpose Cleaner 5L"), texts(list, R.id.cart_product_title))
        assertEquals("Chemicals", title())
    }

    @Test
    fun leavingAProductListStopsItsRequestThreads() {
        // Opening the product list inside the block gives StandIn something to leave while its
        // requests are running.
        StandIn.leavingStopsItsThreads(home) { rows(chemicals(), 3) }
    }

    @Test
    fun aFailedPageIsLoadedOnTheNextScroll() {
        // Only page 2 of the category request fails; other pages go through the real handler.
        StandIn.answering("category", { r, real -> if (r.p("page") == "2") throw IllegalStateException("down") else real.handle(r) }) {
            chemicals()
            val message = navFragment().requireView().findViewById<TextView>(R.id.txt_catproduct)
            StandIn.waitFor("the failed page") { message.visibility == View.VISIBLE }
        }
        val list = navFragment().requireView().findViewById<RecyclerView>(R.id.catproductrecycler)
        // A list 100 pixels high is short enough to scroll, so the scroll can ask for the page
        // that failed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100)
        list.scrollBy(0, 50)
        // All three rows must now be present, so the failed page was loaded again.
        rows(list, 3)
    }

    @Test
    fun unreadableWishlistReplyIsShown() {
        val icon = product(rows(chemicals(), 3), 0, R.id.cat_wishlist)
        // The wishlist reply is plain text, not JSON, and the toast shows the resulting error.
        StandIn.answering("wishlist/add", { _, _ -> "Service Unavailable" }) {
            icon.performClick()
            StandIn.waitFor("the message") { ShadowToast.getTextOfLatestToast().contains("Value Service") }
        }
        // The icon stays unadded when the reply cannot be read.
        assertEquals(image(R.drawable.ic_wishlist), icon.background.constantState)
    }

    @Test
    fun leavingALeafBeforeItAnswersStaysOnTheParentsList() {
        // Row 1 of Home is Packaging, whose second child is Tape.
        rows(home.findViewById(R.id.categoryrecycler), 4).getChildAt(1).performClick() // Packaging
        StandIn.idle(600)
        val list = rows(navFragment().requireView().findViewById(R.id.subcatrecycler), 2)
        // Tape is tapped and back is pressed before its reply arrives.
        StandIn.leaveBeforeTheReply("category&category_id=32") { // Tape's
            list.getChildAt(1).performClick()
            StandIn.idle()
            home.onBackPressed()
            StandIn.idle()
        }
        // The late reply must not push the product list; the user stays on Packaging's two
        // subcategories.
        assertTrue(navFragment() is CategoryList)
        assertEquals("Packaging", title())
        rows(navFragment().requireView().findViewById(R.id.subcatrecycler), 2)
    }
}
