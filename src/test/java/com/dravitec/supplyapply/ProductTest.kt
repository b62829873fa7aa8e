/*
 * Robolectric tests of the product details screen: its fields, option pickers, cart and wishlist
 * requests, similar products, image gallery and error paths. Setup signs in against a fresh server
 * and lays out Home's store list. A test then opens a product by navigating with finalcatid and
 * finalcatname, or by clicking through categories. Cart and wishlist effects are read back from
 * the server's db under customer key 1, and the cart count is read from Home's badge.
 */
package com.dravitec.supplyapply

import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dravitec.supplyapply.stuff.image_stuff.ImageFullView
import com.dravitec.supplyapply.ui.product.CategoryProduct
import com.dravitec.supplyapply.ui.product.ProductFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.StoreServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp") // every store fits on Home, so a later layout doesn't move its selection
class ProductTest {
    /**
     * Kept so that tests can read the cart and wishlist state the app's requests wrote on the
     * server.
     */
    private lateinit var server: StoreServer
    private lateinit var home: Home

    @Before
    fun setUp() {
        server = StandIn.prepare()
        home = StandIn.signedInHome()
        // the store list sets the bar colour the product screen reads, as it scrolls into place
        val stores = StandIn.stores(home)
        stores.measure(0, 0); stores.layout(0, 0, 1080, 600)
    }

    /**
     * Navigates to nav_product with the id and name as arguments and returns the laid-out details
     * view.
     */
    private fun open(id: String, name: String): View {
        StandIn.navigate(home, R.id.nav_product, bundleOf("finalcatid" to id, "finalcatname" to name))
        return shownProduct(name)
    }

    /**
     * Idles so the navigation lands and hands the expected name to StandIn.product. It then idles
     * again so the details bind, and lays the root out at 1080x1920 so nested lists get children.
     */
    private fun shownProduct(name: String): View {
        StandIn.idle()
        val root = StandIn.shown(home).requireView()
        StandIn.product(home, name)
        StandIn.idle()
        root.measure(0, 0); root.layout(0, 0, 1080, 1920)
        return root
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * measure(0, 0) uses unspecified specs, so the list sizes to its content before the fixed
     * layout.
     */
    private fun laid(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    private fun list(root: View, id: Int) = laid(root.findViewById(id))

    /**
     * Finds the list in the fragment shown now, waits for at least one row, then lays it out.
     */
    private fun filled(id: Int): RecyclerView {
        val list = StandIn.shown(home).requireView().findViewById<RecyclerView>(id)
        StandIn.waitFor("rows") { (list.adapter?.itemCount ?: 0) > 0 }
        return laid(list)
    }

    /**
     * Drawables loaded from the same resource share a constant state while being different
     * objects, so comparing constant states compares images.
     */
    private fun image(drawable: Drawable) = drawable.constantState

    /**
     * Cart lines stored on the server under customer key 1. A missing carts or key entry makes the
     * call fail.
     */
    private fun cart(): List<JsonObject> = server.db().getAsJsonObject("carts").getAsJsonArray("1").map { it.asJsonObject }

    /**
     * Home's store 2, then the first subcategory, then the first product card lead to the gloves.
     * The case price must be struck through, with three sizes and two colors listed. Each section
     * title hides its text on one tap and shows it on the next.
     */
    @Test
    fun detailsShowAndTitlesFold() {
        // Home > Safety > Gloves, then the product's card in that category's list
        home.findViewById<RecyclerView>(R.id.categoryrecycler).getChildAt(2).performClick()
        StandIn.idle(600)
        filled(R.id.subcatrecycler).getChildAt(0).performClick()
        StandIn.waitFor("the product list") { StandIn.shown(home) is CategoryProduct }
        filled(R.id.catproductrecycler).getChildAt(0).findViewById<View>(R.id.catfirstcardview).performClick()
        val root = shownProduct("Nitrile Gloves (100)")
        assertEquals("Product Code: SF-NG100", text(root, R.id.pdesc_model))
        assertEquals("$9.99", text(root, R.id.pdesc_pricepc))
        assertEquals("$12.50", text(root, R.id.pdesc_pricecase))
        assertTrue(root.findViewById<TextView>(R.id.pdesc_pricecase).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("In Stock", text(root, R.id.pdesc_stock))
        assertTrue(text(root, R.id.pdesc_discount).startsWith("10 or more $11.00"))
        assertEquals("Size", text(root, R.id.pdesc_size_title))
        assertEquals(3, list(root, R.id.pdesc_size_recycler).childCount)
        assertEquals(2, list(root, R.id.pdesc_color_recycler).childCount)
        assertEquals("Powder-free, latex-free examination gloves.", text(root, R.id.pdesc_uselist).trim())
        assertTrue(text(root, R.id.pdesc_specification).contains("Material: Nitrile"))

        val description = root.findViewById<View>(R.id.pdesc_uselist)
        val specification = root.findViewById<View>(R.id.pdesc_specification)
        root.findViewById<View>(R.id.pdesc_detailTitle).performClick()
        root.findViewById<View>(R.id.pdesc_specTitle).performClick()
        assertEquals(View.GONE, description.visibility)
        assertEquals(View.GONE, specification.visibility)
        root.findViewById<View>(R.id.pdesc_detailTitle).performClick()
        assertEquals(View.VISIBLE, description.visibility)
    }

    /**
     * Adding with no options picked is refused by a toast. Two increases take the quantity from 1
     * to 3. With size child 1 and color child 1 picked, the new line must hold quantity 3 and
     * options 581 → 5812 and 582 → 5822.
     */
    @Test
    fun addToCartWithPickedOptionAndAskWithoutOne() {
        val root = open("58", "Nitrile Gloves (100)")
        val before = cart().size
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        assertEquals("Please select product options to add into cart.", ShadowToast.getTextOfLatestToast())

        root.findViewById<View>(R.id.pdesc_increase).performClick()
        root.findViewById<View>(R.id.pdesc_increase).performClick()
        list(root, R.id.pdesc_size_recycler).getChildAt(1).performClick()
        list(root, R.id.pdesc_color_recycler).getChildAt(1).findViewById<View>(R.id.filter_color_view).performClick()
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        StandIn.waitFor("the cart line") { cart().size == before + 1 }
        val line = cart().last()
        assertEquals("58", line.get("product_id").asString)
        assertEquals("3", line.get("quantity").asString)
        assertEquals(JsonParser.parseString("""{"581": "5812", "582": "5822"}"""), line.get("option"))
        StandIn.cartBadge(home, 6) // 3 in the seed + 3
    }

    /**
     * Product 62 has no options, so one tap adds it with an empty option object. The badge goes
     * from the seed's 3 to 4.
     */
    @Test
    fun productWithoutOptionsIsAddedWithoutPick() {
        val root = open("62", "Centerpull Towels")
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        StandIn.waitFor("the cart line") { cart().any { it.get("product_id").asString == "62" } }
        assertEquals(0, cart().first { it.get("product_id").asString == "62" }.getAsJsonObject("option").size())
        StandIn.cartBadge(home, 4)
    }

    /**
     * The heart starts as ic_wishlist. After the tap it must switch to ic_added_wishlist, and the
     * server must list 50 under customer 1.
     */
    @Test
    fun wishlistAdd() {
        val root = open("50", "All-Purpose Cleaner 5L")
        val icon = root.findViewById<View>(R.id.pdesc_wishlist)
        assertEquals(image(home.getDrawable(R.drawable.ic_wishlist)!!), image(icon.background))
        icon.performClick()
        val added = image(home.getDrawable(R.drawable.ic_added_wishlist)!!)
        StandIn.waitFor("the added icon") { image(icon.background) == added }
        assertTrue(server.db().getAsJsonObject("wishlists").getAsJsonArray("1").any { it.asString == "50" })
    }

    @Test
    fun wishedProductOpensWithAddedHeart() {
        // 53 is on the signed-in customer's wishlist; the store knows the customer by the session cookie
        val icon = open("53", "Spin Mop Set").findViewById<View>(R.id.pdesc_wishlist)
        assertEquals(image(home.getDrawable(R.drawable.ic_added_wishlist)!!), image(icon.background))
    }

    /**
     * The gloves list two similar products in order. Tapping the masks opens their details, with
     * model SF-SM50 and productId 60.
     */
    @Test
    fun allSimilarProductsShowAndOpen() {
        val root = open("58", "Nitrile Gloves (100)")
        val similar = list(root, R.id.similiar_recycler)
        assertEquals(2, similar.childCount)
        assertEquals("N95 Respirator (20)", text(similar.getChildAt(0), R.id.similartitle))
        assertEquals("Surgical Masks (50)", text(similar.getChildAt(1), R.id.similartitle))
        similar.getChildAt(1).performClick()
        val next = shownProduct("Surgical Masks (50)")
        assertEquals("Product Code: SF-SM50", text(next, R.id.pdesc_model))
        assertEquals("60", (StandIn.shown(home) as ProductFragment).product!!.productId)
    }

    /**
     * A tap on the pager must start ImageFullView with both image URLs under imagelist. That
     * activity, built from the same intent, shows two pages and a title made of the name, a
     * newline and the model.
     */
    @Test
    fun galleryPagerAndFullView() {
        val root = open("58", "Nitrile Gloves (100)")
        val pager = root.findViewById<ViewPager>(R.id.pdesc_images)
        assertEquals(2, pager.adapter!!.count)
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ImageFullView::class.java.name, intent.component!!.className)
        val images = listOf("${server.baseUrl()}/image/p58a.png", "${server.baseUrl()}/image/p58b.png")
        assertEquals(images, intent.getStringArrayListExtra("imagelist"))

        val full = Robolectric.buildActivity(ImageFullView::class.java, intent).setup().get()
        assertEquals(2, full.findViewById<ViewPager>(R.id.fullview_pager).adapter!!.count)
        assertEquals("Nitrile Gloves (100)\nSF-NG100", full.findViewById<TextView>(R.id.fullview_title).text.toString())
    }

    /**
     * Id 999 is unknown, so the server's message must appear both in txt_pderror and as a toast.
     */
    @Test
    fun unknownProductShowsTheServerMessage() {
        StandIn.navigate(home, R.id.nav_product, bundleOf("finalcatid" to "999", "finalcatname" to "Gone"))
        val root = StandIn.shown(home).requireView()
        StandIn.waitFor("the message") { text(root, R.id.txt_pderror) == "Product not found" }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.txt_pderror).visibility)
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Backing out while the productdev reply is held must leave the nav controller on nav_home
     * after the reply arrives.
     */
    @Test
    fun leavingBeforeTheDetailsArriveIsQuiet() {
        StandIn.leaveBeforeTheReply("product/productdev") {
            StandIn.navigate(home, R.id.nav_product, bundleOf("finalcatid" to "58", "finalcatname" to "Nitrile Gloves (100)"))
            home.onBackPressed()
            StandIn.idle()
        }
        assertEquals(R.id.nav_home, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }
}
