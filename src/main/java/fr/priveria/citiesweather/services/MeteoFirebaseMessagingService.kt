/*
 * Firebase messaging service subclass whose override is called with each push message delivered to
 * the app while it runs.
 */
package fr.priveria.citiesweather.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MeteoFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val message = "on message receiverd $remoteMessage"
    }
}
