/*
 * Checks a server for a newer app version in the background and, when one is found, shows a
 * notification that offers the download. scheduleJob enqueues a unique run every three hours and
 * now enqueues a single run. Both carry the tag JOB_UPDATE_APP, which cancelAll cancels. Each
 * doWork run is throttled by a timestamp kept in PrefUtils and respects the update settings. It
 * then hands the server answer to a callback that stores the received version code, posts a flag
 * to AppRepository and builds the notification.
 */
package com.eltaza.schoenerfernsehen3.workers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.database.repository.AppRepository;
import com.eltaza.schoenerfernsehen3.http.UpdateData;
import com.eltaza.schoenerfernsehen3.notify.DownloadUpdateReceiver;
import com.eltaza.schoenerfernsehen3.notify.Notify;
import com.eltaza.schoenerfernsehen3.utils.KotlinExtensionsKt;
import com.eltaza.schoenerfernsehen3.utils.LogUtils;
import com.eltaza.schoenerfernsehen3.utils.PrefUtils;
import com.eltaza.schoenerfernsehen3.utils.SettingsUtils;
import com.eltaza.schoenerfernsehen3.utils.Utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public final class AppUpdateWorker extends Worker {

	public AppUpdateWorker(Context context, WorkerParameters params) {
		super(context, params);
	}

	/**
	 * Abbrech alle Tasks, die noch anstehen könnten, bzw. noch laufen
	 */
	public static void cancelAll() {
		WorkManager.getInstance().cancelAllWorkByTag("JOB_UPDATE_APP");
	}

	public static void scheduleJob() {
		PeriodicWorkRequest.Builder builder;
		builder = new PeriodicWorkRequest.Builder(AppUpdateWorker.class, 3, TimeUnit.HOURS);
		Constraints.Builder oneTimeWorkConstraints = new Constraints.Builder();
		oneTimeWorkConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
		builder.setConstraints(oneTimeWorkConstraints.build());
		builder.addTag("JOB_UPDATE_APP"); // Tag the construct for later reference.

		PeriodicWorkRequest request = builder.build();
		// KEEP leaves an already enqueued work of this unique name in place, so calling
		// scheduleJob again neither adds a second job nor restarts its period.
		WorkManager.getInstance().enqueueUniquePeriodicWork("JOB_UPDATE_APP", ExistingPeriodicWorkPolicy.KEEP, request);
	}

	public static void now() {
		// Returns early when isRunning reports work under the shared tag, so a manual trigger is
		// not stacked on a run that is already going.
		if (KotlinExtensionsKt.isRunning(WorkManager.getInstance(), "JOB_UPDATE_APP")) {
			return;
		}

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppUpdateWorker.class);
		Constraints.Builder oneTimeWorkConstraints = new Constraints.Builder();
		oneTimeWorkConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
		builder.setConstraints(oneTimeWorkConstraints.build());
		builder.addTag("JOB_UPDATE_APP"); // Tag the construct for later reference.

		WorkRequest request = builder.build();
		WorkManager.getInstance().enqueue(request);
	}

	@NonNull
	@Override
	public Result doWork() {
		// Runs are throttled to at most one every 5 minutes
		DateTime maxThreshold = new DateTime(((Number) PrefUtils.load(getApplicationContext(), "JOB_UPDATE_APP_LAST_RUN", 0L)).longValue()).plusMinutes(5);
		// Example: a last run saved at 10:00 gives a threshold of 10:05, so a run at 10:03 returns
		// success without checking; with the stored default 0 the threshold is long past and the
		// run goes ahead.
		if (maxThreshold.isAfterNow()) {
			// Daten sind noch valide, also nicht nochmals laden
			LogUtils.log("VERSION", "W::Do not run worker, too soon.");
			return Result.success();
		}

		LogUtils.log("VERSION", "W::Run worker!");
		// Read before the server answer overwrites it, so the callback compares the new code with
		// the code from the previous check; 214 is used when nothing has been stored yet.
		final int lastVersion = ((Number) PrefUtils.load(getApplicationContext(), "version.last.checked", 214)).intValue();
		// The run time is saved before the settings are checked, so runs that stop at the settings
		// check still count toward the five-minute throttle.
		PrefUtils.save(getApplicationContext(), "JOB_UPDATE_APP_LAST_RUN", new DateTime().getMillis());

		boolean updatesEnabled = (boolean) SettingsUtils.getInstance(getApplicationContext()).get(SettingsUtils.Key.UPDATES_ENABLED);
		boolean updatesPeriodic = (boolean) SettingsUtils.getInstance(getApplicationContext()).get(SettingsUtils.Key.UPDATES_PERIODIC);
		boolean repeating = (boolean) SettingsUtils.getInstance(getApplicationContext()).get(SettingsUtils.Key.UPDATES_REPEATING);
		if (!updatesEnabled || !updatesPeriodic) {
			return Result.success();
		}

		// doWork returns success right after handing over this callback, so nothing the callback
		// finds changes the worker's result or causes a retry.
		Utils.hasNewVersion(getApplicationContext(), new Utils.NewVersionCallback() {
			@Override
			public void onNewVersion(UpdateData updateData) {
				LogUtils.log("VERSION", "V::Data about Update from server: " + updateData);
				if (updateData != null) {
					// Save version code we just got from the server
					PrefUtils.save(getApplicationContext(), "version.last.checked", updateData.code);

					// Check if code from server is higher then local code
					if (repeating || updateData.code != lastVersion) {
						// With repeating off, a code equal to the previous check is not notified
						// again: previous 220 and server 220 stop here, while server 221
						// continues. The code must also be above 214, so a server code of 214 or
						// lower posts nothing.
						if (214 < updateData.code) {
							AppRepository.Companion.getInstance(getApplicationContext()).newVersion.postValue(true);

							// Show a notification offering the download of the new version
							Notify notifier = Notify.Companion.getInstance(getApplicationContext());
							Context context = notifier.context.get();
							// When notifier.context yields null, no notification is shown,
							// although the newVersion flag has already been posted as true.
							if (context != null) {
								String title = context.getString(dae.gdprconsent.R.string.app_name) + " (" + updateData.name + ")";
								NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "updates-channel");
								// Tapping sends a broadcast to DownloadUpdateReceiver; request
								// code 4 matches the notification id used below.
								builder.setContentIntent(PendingIntent.getBroadcast(context, 4, new Intent(context, DownloadUpdateReceiver.class), 0));
								builder.setAutoCancel(true);
								builder.setPriority(NotificationCompat.PRIORITY_LOW);
								builder.setSmallIcon(R.drawable.ic_launcher_notification_outline);
								builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
								builder.setContentTitle(title);
								builder.setContentText(context.getString(R.string.new_version));
								builder.setTicker(context.getString(R.string.download) + " (" + updateData.name + ")");
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
									builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
								}

								NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
								bigTextStyle.bigText(context.getString(R.string.new_version));
								bigTextStyle.setBigContentTitle(title);
								long size = updateData.size;
								// The size appears only when positive, in binary megabytes:
								// 5242880 bytes / 1024 / 1024 gives 5.00 MiB, formatted with the
								// default locale's decimal separator.
								if (size > 0L) {
									bigTextStyle.setSummaryText(String.format(Locale.getDefault(), "%.2f MiB", size / 1024.0F / 1024.0F));
								}
								builder.setStyle(bigTextStyle);

								// The fixed id 4 means a later update notification replaces one
								// that is still shown instead of adding a second.
								notifier.notificationManager.notify(4, builder.build());
							}
						}
					}
				} else {
					// A null answer marks no new version in the repository and leaves the stored
					// version code untouched.
					AppRepository.Companion.getInstance(getApplicationContext()).newVersion.postValue(false);
				}
			}
		});
		return Result.success();
	}
}
