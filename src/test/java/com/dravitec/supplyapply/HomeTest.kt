/*
 * Robolectric tests of Home's store list, its category-name header, the bottom bar after a
 * recreate, and the double tap that opens a store's category list. The tests click store rows by
 * child index, so they measure and lay out the list by hand first. Each test prepares the server
 * and signs in. It then drives the views directly and asserts on the header text and the nav
 * controller's destination.
 */
package com.dravitec.supplyapply

import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The header must follow the selected store, changing from Cleaning Supplies to Packaging when
     * child 1 is clicked. The cart badge must show 3, and the title must read Store on nav_home.
     */
    @Test
    fun storeCategoriesHeaderBadgeAndNavigation() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val list = StandIn.stores(home)
        val name = home.findViewById<TextView>(R.id.categoryname)
        assertEquals("Cleaning Supplies", name.text.toString())
        assertTrue(name.isShown && name.width > 0)
        // measure(0, 0) passes unspecified specs, and the 1080x600 layout then creates child views
        // that the test can click.
        list.measure(0, 0); list.layout(0, 0, 1080, 600)
        StandIn.idle()
        list.getChildAt(1).performClick()
        assertEquals("Packaging", name.text.toString())

        StandIn.cartBadge(home, 3)
        assertEquals("Store", home.findViewById<TextView>(R.id.fragment_name).text.toString())
        assertEquals(R.id.nav_home, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
    }

    @Test
    fun afterRecreateTheBottomBarStillNavigates() {
        StandIn.prepare()
        StandIn.signedInHome()
        // recreate hands back a new Home instance. Later lookups must use this one, not the
        // reference from signedInHome.
        val home = StandIn.homeController.recreate().get()
        StandIn.idle()
        home.findViewById<View>(R.id.nav_deals).performClick()
        StandIn.idle()
        assertEquals(R.id.nav_deals, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals("Deals", home.findViewById<TextView>(R.id.fragment_name).text.toString())
        StandIn.waitFor("deals") { home.findViewById<RecyclerView>(R.id.recyclerdeal).adapter!!.itemCount == 4 }
    }

    /**
     * The header must keep its store while no row is fully in view and while the list applies an
     * update. Two clicks in a row on the same store must open one category list, with nav_home
     * directly beneath it.
     */
    @Test
    fun rowsWithoutAPositionKeepTheSelectionAndADoubleTapOpensOneList() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val list = StandIn.stores(home)
        list.measure(0, 0); list.layout(0, 0, 1080, 600)
        StandIn.idle()
        val name = home.findViewById<TextView>(R.id.categoryname)
        list.layout(0, 0, 50, 600) // narrower than a store: none is fully in view
        assertEquals("Cleaning Supplies", name.text.toString())
        list.layout(0, 0, 1080, 600)
        // After notifyDataSetChanged, rows have no adapter position until the next layout, so the
        // click that follows must not change the header.
        list.adapter!!.notifyDataSetChanged()
        list.getChildAt(1).performClick() // while the list applies the update
        assertEquals("Cleaning Supplies", name.text.toString())
        StandIn.idle()

        // The two clicks run without idling between them. Only one category list may be pushed,
        // which the previous back stack entry being nav_home confirms.
        list.getChildAt(1).performClick()
        list.getChildAt(1).performClick()
        StandIn.idle()
        val nav = home.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.nav_categorylist, nav.currentDestination!!.id)
        assertEquals(R.id.nav_home, nav.previousBackStackEntry!!.destination.id)
        StandIn.waitFor("Packaging's subcategories") { StandIn.shown(home).requireView().findViewById<RecyclerView>(R.id.subcatrecycler).adapter?.itemCount == 2 }
    }
}
