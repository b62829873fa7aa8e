// Plain stand-in for Stripe's saved-card picker (see com/stripe/android/Stripe.kt): the chosen card comes back as the
// started activity's result, whose data carries the payment method's id under Result.EXTRA.
package com.stripe.android.view

import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.model.PaymentMethod

class PaymentMethodsActivityStarter(private val fragment: Fragment) {
    /**
     * Stripe starts its own picker activity explicitly, but this stub sends an implicit action
     * intent.
     */
    fun startForResult() = fragment.startActivityForResult(Intent("com.stripe.android.PAYMENT_METHODS"), REQUEST_CODE)

    class Result(val paymentMethod: PaymentMethod?) {
        companion object {
            const val EXTRA = "payment_method_id"

            fun fromIntent(intent: Intent?): Result? = intent?.getStringExtra(EXTRA)?.let { Result(PaymentMethod(it)) }
        }
    }

    companion object {
        const val REQUEST_CODE = 6001
    }
}
