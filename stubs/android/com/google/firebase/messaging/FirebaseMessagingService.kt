// Plain stand-in for Firebase Messaging's service (Google's push service can't be reached here): the push
// host's part, handing the app a token, is played by whoever calls onNewToken (the start and the tests).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
