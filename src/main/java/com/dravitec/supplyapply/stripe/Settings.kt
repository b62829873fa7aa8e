package com.dravitec.supplyapply.stripe

import android.content.Context

/** The Stripe account card payments go to: "" is the store's own account (no connected account). */
class Settings(context: Context) {
    /**
     * Fixed; the context argument is never read.
     */
    val stripeAccountId: String = ""
}
