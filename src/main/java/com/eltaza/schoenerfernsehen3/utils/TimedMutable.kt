/*
 * Holds a value that is set either at once or after the fixed delay through the handler.
 */
package com.eltaza.schoenerfernsehen3.utils

import android.os.Handler
import android.os.Looper

import java.util.concurrent.TimeUnit

/**
 * Holds a value whose changes can be applied after a given delay.
 */
class TimedMutable<T>(value: T, val delay: Long, val timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
					  val handler: Handler = Handler(Looper.getMainLooper())) {
	var value: T = value

	fun set(value: T, delay: Boolean) {
		if (!delay) {
			this.value = value
		} else {
			// Only the latest delayed set lands; an immediate set leaves a pending one in place,
			// which can later overwrite it.
			handler.removeCallbacksAndMessages(null)
			handler?.postDelayed({
				this.value = value
			}, timeUnit.toMillis(this.delay))
		}
	}

	override fun toString(): String {
		return value.toString()
	}
}
