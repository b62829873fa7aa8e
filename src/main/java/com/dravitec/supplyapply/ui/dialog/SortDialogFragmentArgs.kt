/*
 * Carries the sheet's four navigation arguments and converts them to and from a Bundle under the
 * keys sort_id, sort_name, sort_type and sort_value. toBundle writes every field, and fromBundle
 * reads each key back. When a key is absent, fromBundle uses the same default as the constructor.
 */
package com.dravitec.supplyapply.ui.dialog

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * sortType defaults to a string of two quote characters, not to an empty string.
 */
data class SortDialogFragmentArgs(
        val sortId: String = "0",
        val sortName: String = "0",
        val sortType: String = "\"\"",
        val sortValue: Int = 1) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("sort_id", this.sortId)
        result.putString("sort_name", this.sortName)
        result.putString("sort_type", this.sortType)
        result.putInt("sort_value", this.sortValue)
        return result
    }
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SortDialogFragmentArgs {
            // Set before any read so the Bundle can unparcel its contents with this app's class
            // loader.
            bundle.setClassLoader(SortDialogFragmentArgs::class.java.classLoader)
            val __sort_id : String?
            if (bundle.containsKey("sort_id")) {
                __sort_id = bundle.getString("sort_id")
                // A key that is present but holds null is rejected, while a missing key falls back
                // to its default.
                if (__sort_id == null) {
                    throw IllegalArgumentException("Argument \"sort_id\" is marked as non-null but was passed a null value.")
                }
            } else {
                __sort_id = "0"
            }
            val __sort_name : String?
            if (bundle.containsKey("sort_name")) {
                __sort_name = bundle.getString("sort_name")
                if (__sort_name == null) {
                    throw IllegalArgumentException("Argument \"sort_name\" is marked as non-null but was passed a null value.")
                }
            } else {
                __sort_name = "0"
            }
            val __sort_type : String?
            if (bundle.containsKey("sort_type")) {
                __sort_type = bundle.getString("sort_type")
                if (__sort_type == null) {
                    throw IllegalArgumentException("Argument \"sort_type\" is marked as non-null but was passed a null value.")
                }
            } else {
                __sort_type = "\"\""
            }
            val __sort_value : Int
            // An Int cannot be null, so only the key's presence is checked; a missing key gives 1.
            if (bundle.containsKey("sort_value")) {
                __sort_value = bundle.getInt("sort_value")
            } else {
                __sort_value = 1
            }
            return SortDialogFragmentArgs(__sort_id, __sort_name, __sort_type, __sort_value)
        }
    }
}
