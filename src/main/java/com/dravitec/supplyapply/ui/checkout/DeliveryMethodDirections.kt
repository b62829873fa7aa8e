/*
 * Supplies argument-free navigation directions for the two checkout actions, each wrapping one
 * action id; the private constructor means callers use only the companion functions.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dravitec.supplyapply.R

class DeliveryMethodDirections private constructor() {
    companion object {
        fun actionNavCheckoutToNavOrderAddress(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_nav_checkout_to_nav_order_address)
        }

        fun actionNavDeliveryToNavShipping(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_nav_delivery_to_nav_shipping)
        }
    }
}
