/*
 * Navigation arguments for the product screen, carrying a category id and name that round-trip
 * through a Bundle under the keys finalcatid and finalcatname.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

/**
 * The name default is a string of two quote characters, and the id default is "0".
 */
data class ProductFragmentArgs(
    val finalcatid: String = "0",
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
        fun fromBundle(bundle: Bundle): ProductFragmentArgs {
            // Set the class loader before reading so the Bundle can unpack its contents.
            bundle.setClassLoader(ProductFragmentArgs::class.java.classLoader)
            val __finalcatid : String?
            if (bundle.containsKey("finalcatid")) {
                __finalcatid = bundle.getString("finalcatid")
                if (__finalcatid == null) {
                  throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
                }
            } else {
              __finalcatid = "0"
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
            return ProductFragmentArgs(__finalcatid, __finalcatname)
        }
    }
}
