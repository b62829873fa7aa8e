// Plain stand-in for Stripe's Android SDK models (see com/stripe/android/Stripe.kt): only what the app calls.
package com.stripe.android.model

interface StripeIntent {
    enum class Status { RequiresPaymentMethod, Succeeded }
}

class PaymentIntent(val id: String?, val isLiveMode: Boolean, val status: StripeIntent.Status?, val lastPaymentError: Error?) {
    class Error(val message: String?)
}

class PaymentMethod(val id: String?)

class ConfirmPaymentIntentParams(val paymentMethodId: String, val clientSecret: String) {
    companion object {
        fun createWithPaymentMethodId(paymentMethodId: String, clientSecret: String) =
            ConfirmPaymentIntentParams(paymentMethodId, clientSecret)
    }
}
