/*
 * Manages the app's notifications: on Android 8 and later it creates the updates and alarm
 * channels, it can add a recording channel on demand, and it posts an ongoing sleep-mode
 * notification with a stop action. Only a weak reference to the application context is kept, and
 * every method and the setup do nothing once that reference is cleared. getInstance caches one
 * shared instance behind a lock.
 */
package com.eltaza.schoenerfernsehen3.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.Html5Activity
import com.eltaza.schoenerfernsehen3.receiver.NotificationReceiver
import java.lang.ref.WeakReference

class Notify(context: Context) {
	@JvmField val context: WeakReference<Context> = WeakReference(context.applicationContext)
	/**
	 * Throws TypeCastException if the system service is missing or is not a NotificationManager.
	 */
	@JvmField var notificationManager: NotificationManager =
		context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
			?: throw TypeCastException("null cannot be cast to non-null type android.app.NotificationManager")

	init {
		// Notification channels exist only from API 26, so older devices skip the setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.context.get()?.let {
				val importance = NotificationManager.IMPORTANCE_HIGH

				val name = it.getString(R.string.channel_name_updates)
				val description = it.getString(R.string.channel_description_updates)

				val channel = NotificationChannel(UPDATES_CHANNEL_ID, name, importance)

				channel.description = description
				channel.enableLights(true)
				channel.lightColor = Color.BLUE
				channel.enableVibration(true)
				channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
				channel.setShowBadge(true)
				notificationManager.createNotificationChannel(channel)
			}

			this.context.get()?.let {
				val importance = NotificationManager.IMPORTANCE_HIGH

				val name = it.getString(R.string.channel_name_alarm)
				val description = it.getString(R.string.channel_description_alarm)

				val channel = NotificationChannel(ALARM_CHANNEL_ID, name, importance)

				channel.description = description
				channel.enableLights(true)
				channel.lightColor = Color.RED
				channel.enableVibration(true)
				channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
				channel.setShowBadge(true)
				notificationManager.createNotificationChannel(channel)
			}
		}
	}

	/**
	 * Has to run before anything is posted to the record channel on API 26 and later; its name and
	 * description are fixed strings, not resources.
	 */
	@RequiresApi(Build.VERSION_CODES.O)
	fun generateRecord() {
		this.context.get()?.let {
			val importance = NotificationManager.IMPORTANCE_HIGH

			val name = "Record"
			val description = "Recording"

			val channel = NotificationChannel(RECORD_CHANNEL_ID, name, importance)

			channel.description = description
			channel.enableLights(true)
			channel.lightColor = Color.RED
			channel.enableVibration(true)
			channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
			channel.setShowBadge(true)
			notificationManager.createNotificationChannel(channel)
		}
	}

	fun activateSleepMode(hh: Int, mm: Int) {
		this.context.get()?.let {
			val builder = NotificationCompat.Builder(it, ALARM_CHANNEL_ID)

			// Request code 5 is used for both PendingIntents; they don't clash because one is an
			// activity intent and the other a broadcast.
			val contentIntent = PendingIntent.getActivity(
				it,
				5,
				Intent(it, Html5Activity::class.java),
				0
			)

			builder.setContentIntent(contentIntent)
			builder.setAutoCancel(false)
			builder.setOngoing(true)
			// This priority applies below API 26; from API 26 on, the alarm channel's high
			// importance decides instead.
			builder.priority = Notification.PRIORITY_LOW

			// Only the minutes are padded: e.g. hh=7, mm=5 gives "7:05", and hh=23, mm=30 gives
			// "23:30".
			val m = if (mm < 10) "0$mm" else mm.toString()
			val time = "$hh:$m"

			val title = it.getString(R.string.sleep_mode, time)

			builder.setSmallIcon(R.drawable.ic_launcher_notification_outline)
			builder.setLargeIcon(BitmapFactory.decodeResource(it.resources, R.drawable.ic_launcher))
			builder.setContentTitle(it.getString(R.string.app_name))
			builder.setContentText(title)
			builder.setTicker(title)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setVisibility(Notification.VISIBILITY_PUBLIC)
			}

			val intent = Intent(it, NotificationReceiver::class.java)
			intent.putExtra("STOP_SLEEP", true)
			val pi = PendingIntent.getBroadcast(it, 5, intent, 0)
			builder.addAction(R.drawable.ic_delete_white_24dp, it.getString(R.string.deactivate), pi)

			// Posting under ID 5 again replaces the sleep notification already shown rather than
			// adding a second one.
			notificationManager.notify(5, builder.build())
		}
	}

	companion object {
		private const val UPDATES_CHANNEL_ID = "updates-channel"
		private const val ALARM_CHANNEL_ID = "alarm-channel"
		private const val RECORD_CHANNEL_ID = "record-channel"
		@Volatile private var INSTANCE: Notify? = null

		/**
		 * Double-checked locking: once the volatile field is set, the lock is skipped, and the
		 * second check inside synchronized stops two threads from each building an instance.
		 */
		fun getInstance(context: Context) = INSTANCE ?: synchronized(this) {
			INSTANCE ?: build(context.applicationContext).also {
				INSTANCE = it
			}
		}

		/**
		 * Creates a new instance without caching it, so each call runs the channel setup again.
		 */
		fun build(context: Context) = Notify(context)
	}
}
