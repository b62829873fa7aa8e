/*
 * Navigation action from the orders screen to order tracking, without arguments; callers use only
 * the companion factory.
 */
package com.dravitec.supplyapply.ui.orders

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class OrdersFragmentDirections private constructor() {
    companion object {
        fun actionNavOrderToNavOrderTracking(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_order_to_nav_order_tracking)
    }
}
