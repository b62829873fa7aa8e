// Plain stand-in for Stripe's Android SDK (which calls Stripe's servers, which can't be had here): only what the app
// calls. A payment it confirms does not succeed (the card is declined) unless a test sets Stripe.paymentSucceeds.
package com.stripe.android

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent

interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)
    fun onError(e: Exception)
}

interface EphemeralKeyProvider

object CustomerSession {
    /** No customer session to open: the card picker is played by whoever answers its result (a test). */
    fun initCustomerSession(context: Context, keyProvider: EphemeralKeyProvider, stripeAccountId: String?) {}
}

class PaymentIntentResult(val intent: PaymentIntent)

class Stripe(context: Context, publishableKey: String) {
    private var clientSecret = ""

    /** Starts the confirmation "activity"; its result comes back through the fragment's onActivityResult. */
    fun confirmPayment(fragment: Fragment, params: ConfirmPaymentIntentParams) {
        clientSecret = params.clientSecret
        fragment.startActivityForResult(Intent("com.stripe.android.CONFIRM_PAYMENT"), PAYMENT_REQUEST_CODE)
    }

    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE) return false
        val paid = paymentSucceeds
        // The SDK loads the intent from Stripe's servers; this stub builds it locally from the
        // client secret and paymentSucceeds.
        callback.onSuccess(PaymentIntentResult(PaymentIntent(clientSecret.substringBefore("_secret_"), false,
            if (paid) StripeIntent.Status.Succeeded else StripeIntent.Status.RequiresPaymentMethod,
            if (paid) null else PaymentIntent.Error("Your card was declined."))))
        return true
    }

    companion object {
        private const val PAYMENT_REQUEST_CODE = 50000

        /** Set by a test whose card payment is to succeed. */
        @JvmField var paymentSucceeds = false
    }
}
