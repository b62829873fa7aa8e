package com.dravitec.supplyapply

import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private fun searchBox(home: Home): AutoCompleteTextView {
        home.onOptionsItemSelected(home.findViewById<Toolbar>(R.id.toolbarhomesp).menu.findItem(R.id.nav_search))
        StandIn.idle()
        return StandIn.shown(home).requireView().findViewById(R.id.searchbox)
    }

    @Test
    fun typingSuggestsAndPickingOpensTheProduct() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val box = searchBox(home)
        box.setText("glo")
        StandIn.waitFor("suggestions") { box.adapter?.count == 1 }
        assertTrue(box.isPopupShowing)
        assertEquals("Nitrile Gloves (100)", box.adapter.getItem(0).toString())
        box.listSelection = 0
        box.performCompletion()
        StandIn.idle()
        assertEquals(R.id.nav_product, home.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals("58", StandIn.shown(home).requireArguments().getString("finalcatid"))
    }

    @Test
    fun textWithoutSuggestionsShowsServerMessage() {
        StandIn.prepare()
        val home = StandIn.signedInHome()
        val box = searchBox(home)
        box.setText("xyz")
        val text = StandIn.shown(home).requireView().findViewById<TextView>(R.id.text_search)
        StandIn.waitFor("message") { text.text.toString() == "No product matches xyz" }
    }
}
