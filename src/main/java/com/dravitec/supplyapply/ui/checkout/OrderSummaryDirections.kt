/*
 * Navigation directions out of the order summary: to order success with no arguments, and to the
 * order cart with two string arguments.
 */
package com.dravitec.supplyapply.ui.checkout

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class OrderSummaryDirections private constructor() {
  /**
   * The default finalcatname is a two-character string of quote marks, not an empty string.
   */
  private data class ActionNavOrderSummaryToNavOrderCart(
    val finalcatid: String = "0",
    val finalcatname: String = "\"\""
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_nav_order_summary_to_nav_order_cart

    /**
     * Each call builds a new Bundle with both arguments, including when the defaults are used.
     */
    public override fun getArguments(): Bundle
      {
        val result = Bundle()
        result.putString("finalcatid", this.finalcatid)
        result.putString("finalcatname", this.finalcatname)
        return result
      }
  }

  companion object {
    public fun actionNavOrderSummaryToNavOrderSuccess(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_order_summary_to_nav_order_success)

    /**
     * Any argument left out takes the same defaults as the data class: "0", and a pair of quote
     * marks.
     */
    public fun actionNavOrderSummaryToNavOrderCart(finalcatid: String = "0", finalcatname: String =
        "\"\""): NavDirections = ActionNavOrderSummaryToNavOrderCart(finalcatid, finalcatname)
  }
}
