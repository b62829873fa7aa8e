package com.dravitec.supplyapply.fcm

import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.firebase.messaging.FirebaseMessagingService

/** Keeps the device's push token, which sign-in, sign-up, logout and the licence upload send. */
class SupplyApplyMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        SupplyApplyPref.PUTFCMTOKEN(token)
    }
}
