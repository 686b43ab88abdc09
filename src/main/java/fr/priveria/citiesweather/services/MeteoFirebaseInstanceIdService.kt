/*
 * Firebase messaging service subclass whose only override receives each newly issued registration
 * token.
 */
package fr.priveria.citiesweather.services

import com.google.firebase.messaging.FirebaseMessagingService

class MeteoFirebaseInstanceIdService : FirebaseMessagingService() {
    private val logTag = "TAG-FBIdService"

    override fun onNewToken(refreshedToken: String) {
    }
}
