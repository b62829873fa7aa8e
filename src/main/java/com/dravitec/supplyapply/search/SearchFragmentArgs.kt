/*
 * Moves the search screen's three string arguments between a Bundle and typed fields. toBundle
 * writes each field under its own key. fromBundle reads them back, using the default when a key is
 * absent and throwing when a key is present but holds null.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * The category defaults are a two-character string of quote marks, not an empty string, and
 * searchquery defaults to supply.
 */
data class SearchFragmentArgs(
    val finalcatid: String = "\"\"",
    val finalcatname: String = "\"\"",
    val searchquery: String = "supply"
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        result.putString("searchquery", this.searchquery)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = SearchFragmentArgs::class.java.classLoader
            val __finalcatid : String?
            if (bundle.containsKey("finalcatid")) {
                __finalcatid = bundle.getString("finalcatid")
                if (__finalcatid == null) {
                    throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
                }
            } else {
                __finalcatid = "\"\""
            }
            val __finalcatname : String?
            if (bundle.containsKey("finalcatname")) {
                __finalcatname = bundle.getString("finalcatname")
                if (__finalcatname == null) {
                    throw IllegalArgumentException("Argument \"finalcatname\" is marked as non-null but was passed a null value.")
                }
            } else {
                __finalcatname = "\"\""
            }
            val __searchquery : String?
            if (bundle.containsKey("searchquery")) {
                __searchquery = bundle.getString("searchquery")
                if (__searchquery == null) {
                    throw IllegalArgumentException("Argument \"searchquery\" is marked as non-null but was passed a null value.")
                }
            } else {
                __searchquery = "supply"
            }
            // Arguments are passed by position in constructor order, so reordering the fields
            // would swap values.
            return SearchFragmentArgs(__finalcatid, __finalcatname, __searchquery)
        }
    }
}
