/*
 * Exposes the navigation action from the payment-method screen to the order summary as
 * NavDirections.
 */
package com.dravitec.supplyapply.ui.checkout

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dravitec.supplyapply.R

class PaymentMethodDirections private constructor() {
    companion object {
        fun actionNavPaymethodToNavOrderSummary(): NavDirections =
            ActionOnlyNavDirections(R.id.action_nav_paymethod_to_nav_order_summary)
    }
}
