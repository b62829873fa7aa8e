/*
 * Builds the navigation directions for the sheet's two outgoing actions, to the search result
 * screen and to the category product screen. Callers use the companion functions because the
 * constructor is private. Each function returns a private data class whose action id picks the
 * destination and whose getArguments packs finalcatid, finalcatname and filtercall into a Bundle.
 */
package com.dravitec.supplyapply.ui.dialog

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class SortDialogFragmentDirections private constructor() {
    private data class ActionNavSheetToNavResult(
        val finalcatid: String = "\"\"",
        val finalcatname: String = "\"\"",
        val filtercall: String = "\"\""
    ) : NavDirections {
        override fun getActionId() : Int = R.id.action_nav_sheet_to_nav_result

        override fun getArguments() : Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    /**
     * The defaults differ from the result action: here finalcatid is "0" and filtercall is "1",
     * while the result action defaults all three to a string of two quote characters.
     */
    private data class ActionNavSheetToNavCatproduct(
        val finalcatid: String = "0",
        val finalcatname: String = "\"\"",
        val filtercall: String = "1"
    ) : NavDirections {
        override fun getActionId() : Int = R.id.action_nav_sheet_to_nav_catproduct

        override fun getArguments() : Bundle {
            val result = Bundle()
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    companion object {
        fun actionNavSheetToNavResult(
            finalcatid: String = "\"\"",
            finalcatname: String = "\"\"",
            filtercall: String = "\"\""
        ): NavDirections = ActionNavSheetToNavResult(finalcatid, finalcatname, filtercall)
        fun actionNavSheetToNavCatproduct(
            finalcatid: String = "0",
            finalcatname: String = "\"\"",
            filtercall: String = "1"
        ): NavDirections = ActionNavSheetToNavCatproduct(finalcatid, finalcatname, filtercall)
    }
}
