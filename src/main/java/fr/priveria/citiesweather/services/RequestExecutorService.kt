/*
 * Background JobIntentService that handles the work intents RequestTaskService enqueues, one
 * intent per onHandleWork call.
 */
package fr.priveria.citiesweather.services

import android.content.Intent
import androidx.core.app.JobIntentService

class RequestExecutorService : JobIntentService() {
	private val logTag = "TAG-" + RequestExecutorService::class.java.simpleName

	override fun onHandleWork(intent: Intent) {
	}
}
