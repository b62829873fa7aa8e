/*
 * Wraps the home-to-category-list navigation action: the factory returns a private data class that
 * reports that action id and builds a Bundle putting catid and catname as strings under keys
 * matching HomeFragment's hand-built bundles.
 */
package com.dravitec.supplyapply.ui.store

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class HomeFragmentDirections private constructor() {
  companion object {
    fun actionNavHomeToNavCategorylist(catid: String, catname: String): NavDirections =
        ActionNavHomeToNavCategorylist(catid, catname)
  }

  private data class ActionNavHomeToNavCategorylist(
    val catid: String,
    val catname: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_nav_home_to_nav_categorylist

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("catid", this.catid)
        result.putString("catname", this.catname)
        return result
      }
  }
}
