/*
 * Builds navigation requests from the category product screen to three destinations. Each private
 * data class pairs a fixed action id with a Bundle of its arguments built on demand by
 * getArguments. The companion functions are the only way to create them, and they return each one
 * typed as NavDirections, so callers never see the concrete classes.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

/**
 * The private constructor means no instance of this class is made, and only the companion
 * functions are used.
 */
class CategoryProductDirections private constructor() {
    private data class ActionNavCatproductToNavProduct(
        val finalcatid: String = "0",
        val finalcatname: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_catproduct_to_nav_product

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("finalcatid", this.finalcatid)
                result.putString("finalcatname", this.finalcatname)
                return result
            }
    }

    /**
     * filterColor and filterCat have no defaults, so every caller must supply them, even if only
     * as null.
     */
    private data class ActionNavCatproductToNavProductFilter(
        val filterid: String = "0",
        val filtername: String = "\"\"",
        val filterBrand: String? = "Nails",
        val filterMin: String? = "1",
        val filterMax: String? = "1",
        val filterColor: Array<String>?,
        val filterCat: Array<String>?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_catproduct_to_nav_product_filter

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("filterid", this.filterid)
                result.putString("filtername", this.filtername)
                // The Bundle keys are snake_case and differ from the property names, for example
                // filterBrand is stored as "filter_brand". The receiving side must read these
                // exact keys.
                result.putString("filter_brand", this.filterBrand)
                result.putString("filter_min", this.filterMin)
                result.putString("filter_max", this.filterMax)
                // Null arrays and null strings are still put into the Bundle, so the key exists
                // with a null value rather than being absent.
                result.putStringArray("filter_color", this.filterColor)
                result.putStringArray("filter_cat", this.filterCat)
                return result
            }
    }

    private data class ActionNavCatproductToNavSheet(
        val sortId: String = "0",
        val sortName: String = "0",
        val sortType: String = "\"\"",
        val sortValue: Int = 1
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_catproduct_to_nav_sheet

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("sort_id", this.sortId)
                result.putString("sort_name", this.sortName)
                result.putString("sort_type", this.sortType)
                // sortValue is the only argument in this file stored as an Int, so the receiver
                // must read it with getInt, not getString.
                result.putInt("sort_value", this.sortValue)
                return result
            }
    }

    companion object {
        fun actionNavCatproductToNavProduct(
            finalcatid: String = "0",
            finalcatname: String = "\"\""
        ): NavDirections = ActionNavCatproductToNavProduct(finalcatid, finalcatname)

        /**
         * The two array parameters come after defaulted ones and have no defaults. A caller
         * relying on the earlier defaults must therefore pass filterColor and filterCat by name.
         */
        fun actionNavCatproductToNavProductFilter(
            filterid: String = "0",
            filtername: String = "\"\"",
            filterBrand: String? = "Nails",
            filterMin: String? = "1",
            filterMax: String? = "1",
            filterColor: Array<String>?,
            filterCat: Array<String>?
        ): NavDirections = ActionNavCatproductToNavProductFilter(filterid, filtername, filterBrand,
            filterMin, filterMax, filterColor, filterCat)

        fun actionNavCatproductToNavSheet(
            sortId: String = "0",
            sortName: String = "0",
            sortType: String = "\"\"",
            sortValue: Int = 1
        ): NavDirections = ActionNavCatproductToNavSheet(sortId, sortName, sortType, sortValue)
    }
}
