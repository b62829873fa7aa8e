/*
 * Carries the three string arguments of the search result screen and converts them to and from an
 * Android Bundle under the keys finalcatid, finalcatname and filtercall. toBundle writes every
 * field. fromBundle reads each key back and falls back to the constructor default when a key is
 * absent.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Each default is a two-character string of literal double quotes, not an empty string, so a
 * missing argument reads as "".
 */
data class SearchResultArgs(val finalcatid: String = "\"\"", val finalcatname: String = "\"\"", val filtercall: String = "\"\"") : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        result.putString("filtercall", this.filtercall)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchResultArgs {
            // Sets the class loader before any read so the Bundle unparcels its contents with this
            // app's classes.
            bundle.classLoader = SearchResultArgs::class.java.classLoader
            val __finalcatid : String
            if (bundle.containsKey("finalcatid")) {
                // A key that is present but holds null throws rather than taking the default; only
                // an absent key falls back.
                __finalcatid = bundle.getString("finalcatid") ?: throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatid = "\"\""
            }
            val __finalcatname : String
            if (bundle.containsKey("finalcatname")) {
                __finalcatname = bundle.getString("finalcatname") ?: throw IllegalArgumentException("Argument \"finalcatname\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatname = "\"\""
            }
            val __filtercall : String
            if (bundle.containsKey("filtercall")) {
                __filtercall = bundle.getString("filtercall") ?: throw IllegalArgumentException("Argument \"filtercall\" is marked as non-null but was passed a null value.")
            } else {
                __filtercall = "\"\""
            }
            return SearchResultArgs(__finalcatid, __finalcatname, __filtercall)
        }
    }
}
