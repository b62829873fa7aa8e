/*
 * Holds the navigation arguments for the cart destination: a category id and a category name. It
 * converts them to and from a Bundle under the keys "finalcatid" and "finalcatname". An absent key
 * falls back to the constructor default, while a key that is present but holds null is rejected.
 */
package com.dravitec.supplyapply.ui.cart

import android.os.Bundle

import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

data class CartFragmentArgs(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CartFragmentArgs {
            // The class loader is set before any value is read from the bundle.
            bundle.classLoader = CartFragmentArgs::class.java.classLoader
            val __finalcatid : String
            if (bundle.containsKey("finalcatid")) {
                // A present but null value throws IllegalArgumentException; only an absent key
                // gives the "0" default.
                __finalcatid = bundle.getString("finalcatid") ?: throw IllegalArgumentException("Argument \"finalcatid\" is marked as non-null but was passed a null value.")
            } else {
                __finalcatid = "0"
            }
            val __finalcatname : String
            if (bundle.containsKey("finalcatname")) {
                __finalcatname = bundle.getString("finalcatname") ?: throw IllegalArgumentException("Argument \"finalcatname\" is marked as non-null but was passed a null value.")
            } else {
                // Same default as the constructor's finalcatname.
                __finalcatname = "\"\""
            }
            return CartFragmentArgs(__finalcatid, __finalcatname)
        }
    }

    /**
     * Both keys are always written, so fromBundle(toBundle()) returns an equal instance.
     */
    fun toBundle(): Bundle {
        val __result: Bundle = Bundle()
        __result.putString("finalcatid", finalcatid)
        __result.putString("finalcatname", finalcatname)
        return __result
    }

}
