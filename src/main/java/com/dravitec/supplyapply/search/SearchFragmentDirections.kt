/*
 * Builds the two navigation actions that leave the search screen, each pairing a generated action
 * id with a Bundle of its string arguments. Callers reach them only through the companion
 * factories, which return the NavDirections interface while the concrete classes stay private.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class SearchFragmentDirections private constructor() {
    /**
     * The product action defaults finalcatid to the string 0, unlike the quote-mark default used
     * elsewhere.
     */
    private data class ActionNavSearchToNavProduct(
        val finalcatid: String = "0",
        val finalcatname: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_search_to_nav_product

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            return result
        }
    }

    private data class ActionNavSearchToNavResult(
        val finalcatid: String = "\"\"",
        val finalcatname: String = "\"\"",
        val filtercall: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_search_to_nav_result

        /**
         * Only this action adds a filtercall key; the product action's bundle has none.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    companion object {
        fun actionNavSearchToNavProduct(finalcatid: String = "0", finalcatname: String = "\"\""):
                NavDirections = ActionNavSearchToNavProduct(finalcatid, finalcatname)

        fun actionNavSearchToNavResult(
            finalcatid: String = "\"\"",
            finalcatname: String = "\"\"",
            filtercall: String = "\"\""
        ): NavDirections = ActionNavSearchToNavResult(finalcatid, finalcatname, filtercall)
    }
}
