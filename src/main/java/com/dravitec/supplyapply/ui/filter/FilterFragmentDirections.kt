/*
 * Builds the navigation directions for the two actions that leave the product filter screen. Each
 * companion factory wraps its three strings in a private data class. That class reports the action
 * id from R and packs the strings into a Bundle under the keys finalcatid, finalcatname and
 * filtercall. The defaults differ: the catproduct action uses "0" and "1" for the id and the call
 * flag, while the result action defaults all three to a two-quote-character string.
 */
package com.dravitec.supplyapply.ui.filter

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

/**
 * The private constructor means callers only reach the actions through the companion factories.
 */
class FilterFragmentDirections private constructor() {
    private data class ActionNavProductFilterToNavCatproduct(
        val finalcatid: String = "0",
        val finalcatname: String = "\"\"",
        val filtercall: String = "1"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_product_filter_to_nav_catproduct

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    private data class ActionNavProductFilterToNavResult(
        val finalcatid: String = "\"\"",
        val finalcatname: String = "\"\"",
        val filtercall: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_product_filter_to_nav_result

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    companion object {
        /**
         * Returns the private type as NavDirections, so callers cannot read the fields back.
         */
        fun actionNavProductFilterToNavCatproduct(
       finalcatid: String = "0",
       finalcatname: String = "\"\"",
       filtercall: String = "1"
  ): NavDirections = ActionNavProductFilterToNavCatproduct(finalcatid, finalcatname, filtercall)

        fun actionNavProductFilterToNavResult(
       finalcatid: String = "\"\"",
       finalcatname: String = "\"\"",
       filtercall: String = "\"\""
  ): NavDirections = ActionNavProductFilterToNavResult(finalcatid, finalcatname, filtercall)
    }
}
