/*
 * Builds the navigation action that reopens the product screen on top of itself. It packs a
 * category id and name into the argument bundle under the keys finalcatid and finalcatname.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class ProductFragmentDirections private constructor() {
  private data class ActionNavProductSelf(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
  ) : NavDirections {
    /**
     * The same action id is used directly by SimilarAdapter, which builds its own bundle with
     * these keys.
     */
    override fun getActionId(): Int = R.id.action_nav_product_self

    override fun getArguments(): Bundle = Bundle().apply {
        putString("finalcatid", this@ActionNavProductSelf.finalcatid)
        putString("finalcatname", this@ActionNavProductSelf.finalcatname)
      }
  }

  companion object {
    fun actionNavProductSelf(finalcatid: String = "0", finalcatname: String = "\"\""):
        NavDirections = ActionNavProductSelf(finalcatid, finalcatname)
  }
}
