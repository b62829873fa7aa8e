/*
 * Converts the category product screen's three string arguments between a Bundle and a typed
 * object. toBundle writes each field under a key matching its name. fromBundle reads the same keys
 * back and falls back to the constructor's own defaults when a key is absent, so a round trip
 * returns equal values.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Bundle
import androidx.navigation.NavArgs

data class CategoryProductArgs(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\"",
    val filtercall: String = "1",
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        result.putString("filtercall", this.filtercall)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CategoryProductArgs {
            // The bundle's class loader is set to this class's own loader before any key is read.
            bundle.classLoader = CategoryProductArgs::class.java.classLoader
            val __finalcatid : String
            // A key that is present but maps to null throws IllegalArgumentException instead of
            // taking the default. Only a missing key yields "0". For example, an empty Bundle
            // gives finalcatid "0", finalcatname as two quote characters, and filtercall "1".
            if (bundle.containsKey("finalcatid")) {
                __finalcatid = bundle.getString("finalcatid")
                    ?: throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatid = "0"
            }
            val __finalcatname : String
            if (bundle.containsKey("finalcatname")) {
                __finalcatname = bundle.getString("finalcatname")
                    ?: throw IllegalArgumentException("Argument \"finalcatname\" is marked as non-null but was passed a null value.")
            } else {
                // The default is a two-character string made of two double-quote characters, not
                // an empty string, so a check for an empty name will not match it.
                __finalcatname = "\"\""
            }
            val __filtercall : String
            if (bundle.containsKey("filtercall")) {
                __filtercall = bundle.getString("filtercall")
                    ?: throw IllegalArgumentException("Argument \"filtercall\" is marked as non-null but was passed a null value.")
            } else {
                __filtercall = "1"
            }
            return CategoryProductArgs(__finalcatid, __finalcatname, __filtercall)
        }
    }
}
