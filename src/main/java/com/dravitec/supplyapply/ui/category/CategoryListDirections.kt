/*
 * Builds NavDirections for the two actions leaving the category list. One goes to the catproduct
 * destination with sub-category, final-category and filter arguments. The other returns to the
 * category list with a category id and name. Private data classes hold the values and pack them
 * into a Bundle under fixed string keys, and the companion factories are the only way to create
 * them.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class CategoryListDirections private constructor() {
  /**
   * When callers pass only the sub-category, the defaults are finalcatid "0", finalcatname a
   * string of two quote characters, and filtercall "1".
   */
  private data class ActionNavCategorylistToNavCatproduct(
    val subcatid: String,
    val subcatname: String,
    val finalcatid: String = "0",
    val finalcatname: String = "\"\"",
    val filtercall: String = "1"
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_categorylist_to_nav_catproduct

    /**
     * All five keys are always written, defaults included. They must match the argument names the
     * receiving destination reads.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("subcatid", this.subcatid)
      result.putString("subcatname", this.subcatname)
      result.putString("finalcatid", this.finalcatid)
      result.putString("finalcatname", this.finalcatname)
      result.putString("filtercall", this.filtercall)
      return result
    }
  }

  private data class ActionNavCategorylistSelf(
    val catid: String,
    val catname: String
  ) : NavDirections {
    /**
     * Targets the category list destination again, carrying a new catid and catname.
     */
    override fun getActionId(): Int = R.id.action_nav_categorylist_self

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("catid", this.catid)
      result.putString("catname", this.catname)
      return result
    }
  }

  companion object {
    public
        fun actionNavCategorylistToNavCatproduct(subcatid: String, subcatname: String,
        finalcatid: String = "0", finalcatname: String = "\"\"", filtercall: String = "1"): NavDirections =
        ActionNavCategorylistToNavCatproduct(subcatid, subcatname, finalcatid, finalcatname, filtercall)

    public fun actionNavCategorylistSelf(catid: String, catname: String): NavDirections =
        ActionNavCategorylistSelf(catid, catname)
  }
}
