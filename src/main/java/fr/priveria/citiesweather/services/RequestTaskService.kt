/*
 * Bridges GCM Network Manager scheduling to a JobIntentService. Each companion method schedules a
 * one-off task under its own tag, run by this service, and setUpdateCurrent(true) lets a new
 * schedule replace a pending task with the same tag. When GCM runs the task, onRunTask copies the
 * tag into the intent extra "task", enqueues it to RequestExecutorService and reports success at
 * once, so the work itself happens in that service and not inside the GCM task.
 */
package fr.priveria.citiesweather.services

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.GcmTaskService
import com.google.android.gms.gcm.OneoffTask
import com.google.android.gms.gcm.TaskParams

/**
 * Service used to perform a request with GCM Network Manager.
 */
class RequestTaskService : GcmTaskService() {
	private val logTag = "TAG-" + RequestExecutorService::class.java.simpleName

	override fun onRunTask(params: TaskParams): Int {
		params.tag
		val context = applicationContext
		val tag = params.tag
		val intent = Intent(context, RequestExecutorService::class.java)
		intent.putExtra("task", tag)
		// Job id 0 is used for every tag, as JobIntentService expects one id per service class.
		JobIntentService.enqueueWork(
				context,
				ComponentName(context, RequestExecutorService::class.java),
				0,
				intent)
		return GcmNetworkManager.RESULT_SUCCESS
	}


	companion object {
		@JvmStatic
		fun scheduleWidgetSync(context: Context) {
			val service = GcmNetworkManager.getInstance(context)

			val task = OneoffTask.Builder()
					.setTag("SYNC_DATA_WIDGET")
					.setExecutionWindow(
							0L,
							10L
					)
					.setRequiredNetwork(0)
					.setService(RequestTaskService::class.java)
					.setUpdateCurrent(true)
					.build()
			service.schedule(task)

		}

		@JvmStatic
		fun scheduleWidgetSyncSecond(context: Context) {
			val service = GcmNetworkManager.getInstance(context)

			val task = OneoffTask.Builder()
					.setTag("SYNC_DATA_WIDGET_SECOND")
					.setExecutionWindow(
							0L,
							10L
					)
					.setRequiredNetwork(0)
					.setService(RequestTaskService::class.java)
					.setUpdateCurrent(true)
					.build()
			service.schedule(task)

		}
	}
}
