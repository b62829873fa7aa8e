/*
 * Builds the navigation action from the scan screen to the product screen. It packs the category
 * id and name into a Bundle under the same keys that ScanFragmentArgs reads.
 */
package com.dravitec.supplyapply.ui.scan

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class ScanFragmentDirections private constructor() {
    private data class ActionNavScanToNavProduct(
        val finalcatid: String = "0",
        val finalcatname: String = "\"\""
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_scan_to_nav_product

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            return result
        }
    }

    companion object {
        /**
         * This is the only way to get the action, since both the constructor and the action class
         * are private.
         */
        fun actionNavScanToNavProduct(
                finalcatid: String = "0",
                finalcatname: String = "\"\""
        ): NavDirections = ActionNavScanToNavProduct(finalcatid, finalcatname)
    }
}
