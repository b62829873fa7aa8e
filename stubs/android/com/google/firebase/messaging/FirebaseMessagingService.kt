// Plain stand-in for Firebase Messaging's service (Google's push service can't be reached here): the push
// host's part, handing the app a token or a message, is played by whoever calls onNewToken or onMessageReceived
// (the start and the tests).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
