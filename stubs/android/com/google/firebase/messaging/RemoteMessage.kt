// Plain stand-in for Firebase Messaging's RemoteMessage, a push message as the push host hands it to the app's service.
package com.google.firebase.messaging

class RemoteMessage(val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}
