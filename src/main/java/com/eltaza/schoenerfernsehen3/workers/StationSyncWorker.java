/*
 * Refreshes the station list from the server as a one-time WorkManager job that needs a connected
 * network. now enqueues the job unless work tagged job_refresh_stations is reported running.
 * doWork skips the refresh when the LAST.NEWS.REFRESH timestamp is within 15 seconds. It brackets
 * the work with OnStationListReload events 1 and 2 on the default EventBus.
 */
package com.eltaza.schoenerfernsehen3.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository;
import com.eltaza.schoenerfernsehen3.events.OnStationListReload;
import com.eltaza.schoenerfernsehen3.utils.KotlinExtensionsKt;
import com.eltaza.schoenerfernsehen3.utils.LogUtils;
import com.eltaza.schoenerfernsehen3.utils.PrefUtils;

import dae.gdprconsent.ConsentHelper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.json.JSONException;

public final class StationSyncWorker extends Worker {

	public StationSyncWorker(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void now() {
		if (KotlinExtensionsKt.isRunning(WorkManager.getInstance(), "job_refresh_stations")) {
			return;
		}
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(StationSyncWorker.class);
		Constraints.Builder oneTimeWorkConstraints = new Constraints.Builder();
		oneTimeWorkConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
		builder.setConstraints(oneTimeWorkConstraints.build());
		builder.addTag("job_refresh_stations"); // Tag the construct for later reference.

		OneTimeWorkRequest request = builder.build();
		WorkManager.getInstance().enqueue(request);
	}

	@NonNull
	@Override
	public Result doWork() {
		DateTime current = new DateTime();
		try {
			final long millis = current.getMillis();
			long diff = millis - ((Number) PrefUtils.load(getApplicationContext(), "LAST.NEWS.REFRESH", 0L)).longValue();
			// Example: a timestamp stored 10000 ms ago gives diff 10000, which is not above 15000,
			// so the refresh is skipped and success is returned; the default 0 always passes. This
			// code reads the key but never writes it.
			if (diff > TimeUnit.SECONDS.toMillis(15)) {
				EventBus.getDefault().post(new OnStationListReload(1));
				LogUtils.log("StationSync", "V::Begin synchronization of stations");
				StationRepository repository = StationRepository.Companion.getInstance(getApplicationContext());
				// A false result is the only path that asks WorkManager to retry; the caught
				// exceptions below all end in success.
				if (!repository.refreshFromServer()) {
					return Result.retry();
				} else {
					LogUtils.log("StationSync", "V::Synchronization of stations complete");
				}
			} else {
				LogUtils.log("StationSync", "W::Synchronization of stations blocked, because it is happening too soon after the last refresh.");
			}

		} catch (UnknownHostException e) {
			// UnknownHostException is caught ahead of its superclass IOException, so host lookup
			// failures are only logged and never reach Crashlytics.
			LogUtils.log("StationSync", "W::Synchronization of stations failed: " + e);
		} catch (JSONException e) {
			LogUtils.log("StationSync", "W::Synchronization of stations failed: " + e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.log("StationSync", "W::Synchronization of stations failed: " + e);
			// Crash reports are sent only when consent for FIREBASE_CRASH_2 has been given.
			if (ConsentHelper.hasConsent("FIREBASE_CRASH_2")) {
				Crashlytics.logException(e);
			}
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the retry return and the skipped case, so event 2 is
			// posted even when event 1 was not.
			EventBus.getDefault().post(new OnStationListReload(2));
		}
		return Result.success();
	}
}
