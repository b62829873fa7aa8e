package com.dravitec.supplyapply.stripe

import android.content.Context
import com.stripe.android.EphemeralKeyProvider

/** The customer session's key provider; it holds no pending work, so destroy() has nothing to cancel. */
class SPEphemeralKeyProvider(context: Context, stripeAccountId: String) : EphemeralKeyProvider {
    /**
     * Does nothing, however often it is called.
     */
    fun destroy() {}
}
