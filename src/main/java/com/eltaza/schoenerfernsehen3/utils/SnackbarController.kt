package com.eltaza.schoenerfernsehen3.utils

import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.eltaza.schoenerfernsehen3.events.SnackEvent
import com.google.android.material.snackbar.Snackbar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows every SnackEvent posted while the owner is started as a Snackbar on view. The owner's
 * lifecycle keeps this object alive, so callers need not hold it.
 */
class SnackbarController(lifecycle: Lifecycle, private val view: View) : LifecycleObserver {

	init {
		lifecycle.addObserver(this)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun onStart() {
		// EventBus throws when an object is registered twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this)
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	fun onStop() {
		EventBus.getDefault().unregister(this)
	}

	/**
	 * The event's duration is a Snackbar length: its -1 is Snackbar.LENGTH_SHORT.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onSnack(event: SnackEvent) {
		Snackbar.make(view, event.text, event.duration).show()
	}
}
