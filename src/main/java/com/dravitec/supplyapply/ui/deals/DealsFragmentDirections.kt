/*
 * Builds the NavDirections for the move from the deals screen to the product screen. The action
 * carries a category id and name as Bundle string arguments.
 */
package com.dravitec.supplyapply.ui.deals

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class DealsFragmentDirections private constructor() {
    /**
     * The defaults are "0" for the id and, for the name, a two-character string of double quotes
     * rather than an empty string.
     */
    private data class ActionNavDealsToNavProduct(val finalcatid: String = "0", val finalcatname:String = "\"\"") : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_deals_to_nav_product

        override fun getArguments(): Bundle = Bundle().apply {
            putString("finalcatid", this@ActionNavDealsToNavProduct.finalcatid)
            putString("finalcatname", this@ActionNavDealsToNavProduct.finalcatname)
        }
    }

    companion object {
        fun actionNavDealsToNavProduct(finalcatid: String = "0", finalcatname: String = "\"\""): NavDirections = ActionNavDealsToNavProduct(finalcatid, finalcatname)
    }
}
