/*
 * Builds the navigation requests the search result screen can issue: to a product filter, to a
 * product list and to a sort sheet. Each public factory in the companion wraps its arguments in a
 * private data class. That class's getActionId names the navigation action, and its getArguments
 * packs the fields into a Bundle. The outer constructor is private, so callers reach these only
 * through the factory functions.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class SearchResultDirections private constructor() {
    /**
     * filterColor and filterCat have no defaults, so callers must pass them, null included. Data
     * class equality on these arrays compares references, not contents.
     */
    private data class ActionNavResultToNavProductFilter(val filterid: String = "0", val filtername: String = "\"\"", val filterBrand: String? = "Nails", val filterMin: String? = "1", val filterMax: String? = "1", val filterColor: Array<String>?, val filterCat: Array<String>?) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_result_to_nav_product_filter

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("filterid", this.filterid)
            result.putString("filtername", this.filtername)
            // Bundle keys here are snake_case (filter_brand, filter_min and so on) while the
            // properties are camelCase. The receiving side must read these key names.
            result.putString("filter_brand", this.filterBrand)
            result.putString("filter_min", this.filterMin)
            result.putString("filter_max", this.filterMax)
            result.putStringArray("filter_color", this.filterColor)
            result.putStringArray("filter_cat", this.filterCat)
            return result
        }
    }

    private data class ActionNavResultToNavProduct(val finalcatid: String = "0", val finalcatname: String = "\"\"") : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_result_to_nav_product

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            return result
        }
    }

    private data class ActionNavResultToNavSheet(val sortId: String = "0", val sortName: String = "0", val sortType: String = "\"\"", val sortValue: Int = 1) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_result_to_nav_sheet

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("sort_id", this.sortId)
            result.putString("sort_name", this.sortName)
            result.putString("sort_type", this.sortType)
            // sort_value is the only Int argument in this file; every other argument is stored as
            // a string or string array.
            result.putInt("sort_value", this.sortValue)
            return result
        }
    }

    companion object {
        /**
         * Repeats the data class defaults, so a change to one must be copied to the other. Because
         * the last two parameters have no default, callers either pass every argument or use named
         * arguments.
         */
        fun actionNavResultToNavProductFilter(filterid: String = "0", filtername: String = "\"\"", filterBrand: String? = "Nails", filterMin: String? = "1", filterMax: String? = "1", filterColor: Array<String>?, filterCat: Array<String>?): NavDirections = ActionNavResultToNavProductFilter(filterid, filtername, filterBrand, filterMin, filterMax, filterColor, filterCat)

        fun actionNavResultToNavProduct(finalcatid: String = "0", finalcatname: String = "\"\""): NavDirections = ActionNavResultToNavProduct(finalcatid, finalcatname)

        fun actionNavResultToNavSheet(sortId: String = "0", sortName: String = "0", sortType: String = "\"\"", sortValue: Int = 1): NavDirections = ActionNavResultToNavSheet(sortId, sortName, sortType, sortValue)
    }
}
