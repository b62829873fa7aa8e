/*
 * Navigation directions from the order-success screen, with one action to the order screen that
 * takes no arguments.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class OrderSuccessDirections private constructor() {
  companion object {
    public fun actionNavOrderSuccessToNavOrder(): NavDirections =
        ActionOnlyNavDirections(R.id.action_nav_order_success_to_nav_order)
  }
}
