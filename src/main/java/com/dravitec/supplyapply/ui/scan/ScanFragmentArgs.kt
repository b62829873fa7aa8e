/*
 * Moves the scan screen's two string arguments, a category id and a category name, between a
 * Bundle and a typed object. toBundle writes both keys and fromBundle reads them back, so the key
 * strings in both methods must stay identical.
 */
package com.dravitec.supplyapply.ui.scan

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Both fields default to a two-character string made of literal double-quote characters, not to an
 * empty string.
 */
data class ScanFragmentArgs(
        val finalcatid: String = "\"\"",
        val finalcatname: String = "\"\""
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ScanFragmentArgs {
            // Sets the class loader before any value is read from the bundle.
            bundle.setClassLoader(ScanFragmentArgs::class.java.getClassLoader())
            val __finalcatid : String
            // If the key is missing, the default is used. If the key is present but holds null,
            // IllegalArgumentException is thrown.
            if (bundle.containsKey("finalcatid")) {
                __finalcatid = bundle.getString("finalcatid")
                        ?: throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatid = "\"\""
            }
            val __finalcatname : String
            if (bundle.containsKey("finalcatname")) {
                __finalcatname = bundle.getString("finalcatname")
                        ?: throw IllegalArgumentException("Argument \"finalcatname\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatname = "\"\""
            }
            return ScanFragmentArgs(__finalcatid, __finalcatname)
        }
    }
}
