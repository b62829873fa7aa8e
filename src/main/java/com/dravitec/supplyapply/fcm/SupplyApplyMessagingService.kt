package com.dravitec.supplyapply.fcm

import com.dravitec.supplyapply.room.AppUtils
import com.dravitec.supplyapply.room.Note
import com.dravitec.supplyapply.room.NoteRepository
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Keeps the device's push token, which sign-in, sign-up, logout and the licence upload send, and
 * stores each push message's notification as an unread Note for the notifications screen.
 */
class SupplyApplyMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        SupplyApplyPref.PUTFCMTOKEN(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A data-only message has no notification part and is dropped without storing anything.
        val notification = message.notification ?: return
        val now = AppUtils.getCurrentDateTime()
        // The note starts unread, with equal created and modified times; insertTask returns at
        // once.
        NoteRepository(this).insertTask(Note(notification.title, notification.body, false, now, now))
    }
}
