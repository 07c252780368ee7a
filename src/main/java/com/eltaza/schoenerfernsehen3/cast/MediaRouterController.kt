/*
 * Sets up cast route discovery on a MediaRouter, driven by the lifecycle of the activity or
 * fragment it is built with. Both constructors register the controller as an observer. ON_CREATE
 * then builds the router and a selector for two cast control categories, and ON_START and ON_STOP
 * add and remove the caller's callback. The lateinit properties exist only after ON_CREATE. The
 * lifecycle delivers that event before ON_START and ON_RESUME, even when the controller is
 * registered late.
 */
package com.eltaza.schoenerfernsehen3.cast

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastMediaControlIntent
import com.eltaza.schoenerfernsehen3.utils.LogUtils

import java.lang.ref.WeakReference

class MediaRouterController : LifecycleObserver {
    private val mContext: WeakReference<Context>
    private val mMediaRouterCallback: MediaRouter.Callback

    lateinit var mediaRouteSelector: MediaRouteSelector
        private set
    lateinit var mediaRouter: MediaRouter
        private set

    constructor(activity: AppCompatActivity, mediaRouterCallback: MediaRouter.Callback) {
        mMediaRouterCallback = mediaRouterCallback
        val lifecycle = activity.lifecycle
        // The application context is kept rather than the activity, so the router is not tied to
        // one screen instance.
        mContext = WeakReference(activity.applicationContext.applicationContext)
        lifecycle.addObserver(this)
    }

    constructor(fragment: Fragment, mediaRouterCallback: MediaRouter.Callback) {
        mMediaRouterCallback = mediaRouterCallback
        val lifecycle = fragment.lifecycle
        mContext = WeakReference(fragment.context!!.applicationContext.applicationContext)
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        val controlCategories = ArrayList<String>()
        // The selector matches routes that support either of the two cast application IDs.
        controlCategories.add(CastMediaControlIntent.categoryForCast("CAST_APP_ID_1"))
        controlCategories.add(CastMediaControlIntent.categoryForCast("CAST_APP_ID_2"))

        mediaRouter = MediaRouter.getInstance(mContext.get()!!)
        mediaRouteSelector = MediaRouteSelector.Builder().addControlCategories(controlCategories).build()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // This returns the selected route, switching to the default route when the current one
        // does not match the selector; its name is then logged.
        val selectedRoute = mediaRouter.updateSelectedRoute(mediaRouteSelector)
        LogUtils.log("CAST", "V::MediaRouter Info: ${selectedRoute.name}")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        // Active scanning is requested only between ON_START and ON_STOP, so discovery stops when
        // the screen is no longer visible.
        mediaRouter.addCallback(mediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        mediaRouter.removeCallback(mMediaRouterCallback)
    }
}
