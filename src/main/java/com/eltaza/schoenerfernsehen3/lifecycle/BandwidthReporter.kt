/*
 * Measures the app's network traffic since construction by subtracting the TrafficStats byte
 * counts taken at startup. On resume in debug builds, a Handler logs KB totals every five seconds.
 * On pause the loop stops, and with Firebase statistics consent the MB totals are sent as two
 * analytics events.
 */
package com.eltaza.schoenerfernsehen3.lifecycle

import android.app.Application
import android.net.TrafficStats
import android.os.Handler
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import dae.gdprconsent.ConsentHelper

@Suppress("unused")
class BandwidthReporter(private val application: Application): LifecycleObserver {
	private val uid = application.applicationInfo?.uid ?: 0
	private var baseTx = TrafficStats.getUidTxBytes(uid)

	private var baseRx = TrafficStats.getUidRxBytes(uid)

	/**
	 * This is lateinit because the callback refers to the handler in order to reschedule itself;
	 * Handler(Callback) binds to the looper of the thread that constructs it.
	 */
	private lateinit var bandwidthReporter: Handler
	init {
		bandwidthReporter = Handler(Handler.Callback {
			// Rescheduling comes first, so the loop keeps running until onPause removes all
			// messages.
			bandwidthReporter.sendEmptyMessageDelayed(1, 5000)
			val totalTx = (TrafficStats.getUidTxBytes(uid) - baseTx)/1024
			val totalRx = (TrafficStats.getUidRxBytes(uid) - baseRx)/1024
			LogUtils.log("TRAFFIC", "V::tx=$totalTx KB rx=$totalRx KB")
			true
		})
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onResume() {
		if (Utils.isDebug()) bandwidthReporter.sendEmptyMessage(1)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	fun onPause() {
		bandwidthReporter.removeCallbacksAndMessages(null)

		if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) {
			val uid = application.applicationInfo?.uid ?: 0
			// Integer division truncates: e.g. 3,500,000 bytes gives 3417 KB and then 3 MB, and
			// anything under 1 MB reports 0. The baselines are never reset, so each pause reports
			// the total since construction.
			val totalTx = ((TrafficStats.getUidTxBytes(uid) - baseTx)/1024)/1024
			val totalRx = ((TrafficStats.getUidRxBytes(uid) - baseRx)/1024)/1024

			LogUtils.log("ANALYTICS", "V::tx=$totalTx MB rx=$totalRx MB")

			FirebaseAnalytics.getInstance(application.applicationContext).logEvent(
				"DATA_TRANSMITTED", bundleOf(
					"content_type" to "MEGABYTES",
					"value" to totalTx
				)
			)

			FirebaseAnalytics.getInstance(application.applicationContext).logEvent(
				"DATA_RECEIVED", bundleOf(
					"content_type" to "MEGABYTES",
					"value" to totalRx
				)
			)
		}
	}
}
