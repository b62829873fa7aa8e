/*
 * Converts the filter screen's navigation arguments between an Android Bundle and a typed object.
 * toBundle writes every property under its Bundle key, and fromBundle reads the same keys back.
 * Absent optional keys get a default, filterid and filtername reject a present null, and
 * filter_color and filter_cat must be present. Five keys (filter_brand, filter_min, filter_max,
 * filter_color, filter_cat) differ from their property names, so any rename must be made in both
 * methods.
 */
package com.dravitec.supplyapply.ui.filter

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * filterColor and filterCat have no default, so every caller must pass them, though null is
 * accepted.
 */
data class FilterFragmentArgs(
    val filterid: String = "0",
    val filtername: String = "\"\"",
    val filterBrand: String? = "Nails",
    val filterMin: String? = "1",
    val filterMax: String? = "1",
    val filterColor: Array<String>?,
    val filterCat: Array<String>?
) : NavArgs {
    /**
     * Nullable properties are written even when null, so the key still exists and fromBundle takes
     * the present-key branch rather than the default.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("filterid", this.filterid)
        result.putString("filtername", this.filtername)
        result.putString("filter_brand", this.filterBrand)
        result.putString("filter_min", this.filterMin)
        result.putString("filter_max", this.filterMax)
        result.putStringArray("filter_color", this.filterColor)
        result.putStringArray("filter_cat", this.filterCat)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FilterFragmentArgs {
            // Sets the class loader before any read so the Bundle can unparcel its contents with
            // this app's loader.
            bundle.classLoader = FilterFragmentArgs::class.java.classLoader
            // An absent key falls back to "0", but a present key holding null throws.
            val __filterid : String?
            if (bundle.containsKey("filterid")) {
                __filterid = bundle.getString("filterid")
                if (__filterid == null) {
                    throw IllegalArgumentException("Argument \"filterid\" is marked as non-null but was passed a null value.")
                }
            } else {
                __filterid = "0"
            }
            val __filtername : String?
            if (bundle.containsKey("filtername")) {
                __filtername = bundle.getString("filtername")
                if (__filtername == null) {
                    throw IllegalArgumentException("Argument \"filtername\" is marked as non-null but was passed a null value.")
                }
            } else {
                __filtername = "\"\""
            }
            // Unlike filterid, a present key with a null value gives null here instead of falling
            // back to "Nails".
            val __filterBrand : String?
            if (bundle.containsKey("filter_brand")) {
                __filterBrand = bundle.getString("filter_brand")
            } else {
                __filterBrand = "Nails"
            }
            val __filterMin : String?
            if (bundle.containsKey("filter_min")) {
                __filterMin = bundle.getString("filter_min")
            } else {
                __filterMin = "1"
            }
            val __filterMax : String?
            if (bundle.containsKey("filter_max")) {
                __filterMax = bundle.getString("filter_max")
            } else {
                __filterMax = "1"
            }
            // Only the key's presence is checked, so a stored null array passes through as null.
            val __filterColor : Array<String>?
            if (bundle.containsKey("filter_color")) {
                __filterColor = bundle.getStringArray("filter_color")
            } else {
                throw IllegalArgumentException("Required argument \"filter_color\" is missing and does not have an android:defaultValue")
            }
            val __filterCat : Array<String>?
            if (bundle.containsKey("filter_cat")) {
                __filterCat = bundle.getStringArray("filter_cat")
            } else {
                throw IllegalArgumentException("Required argument \"filter_cat\" is missing and does not have an android:defaultValue")
            }
            // For example, a Bundle holding only filter_color and filter_cat yields filterid "0",
            // filterBrand "Nails" and filterMin and filterMax "1".
            return FilterFragmentArgs(__filterid, __filtername, __filterBrand, __filterMin,
                    __filterMax, __filterColor, __filterCat)
        }
    }
}
