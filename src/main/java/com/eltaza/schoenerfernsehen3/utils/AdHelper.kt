/*
 * Shows a banner ad in an overlay only when no ad has loaded for MAX_TIME_WITHOUT_ADS, then hides
 * it after AD_HIDE_DELAY. One Handler drives the cycle with two messages: 1 checks the elapsed
 * time and either loads an ad or retries, and 2 hides the overlay and queues the next check.
 * Banner callbacks feed the loop: a load records the time, shows the overlay and queues a hide,
 * while an error or no-fill queues a retry. Pausing the lifecycle clears all pending messages and
 * starting it queues them again. attachBanner must run before any message fires, because the
 * handlers use overlay and progress.
 */
package com.eltaza.schoenerfernsehen3.utils

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mobfox.sdk.bannerads.Banner
import com.mobfox.sdk.bannerads.BannerListener
import com.eltaza.SchoenerFernsehen3.R

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Shows ads when no ad was shown for a given time
 */
class AdHelper(context: Context) : BannerListener, Handler.Callback, LifecycleObserver {

    lateinit var overlay: ViewGroup
    /**
     * Held weakly, so each !! use on it throws if the context has been collected.
     */
    var context = WeakReference(context)
    var banner: Banner? = null
    var mobfoxInventoryHash = "YOUR_MOBFOX_INVENTORY_HASH"
    val handler = Handler(this)
    lateinit var progress: View
    /**
     * Epoch millis of the last loaded ad, restored from preferences so the gap between ads
     * survives restarts.
     */
    var lastAdvert: Long = 0


    init {
        // Registered as a lifecycle observer so that onPause and onStart below run automatically.
        if (context is AppCompatActivity) {
            context.lifecycle.addObserver(this)
        } else if ((context as Any) is Fragment) {
            (context as Fragment).lifecycle.addObserver(this)
        }
        val fir = FirebaseRemoteConfig.getInstance()
        // Remote values are in minutes or seconds, are converted to millis, and overwrite the
        // companion defaults for every instance.
        FIRST_AD_DELAY = TimeUnit.MINUTES.toMillis(fir.getLong(FirebaseConstants.FIELD_FIRST_AD_DELAY))
        MAX_TIME_WITHOUT_ADS = TimeUnit.MINUTES.toMillis(fir.getLong(FirebaseConstants.FIELD_MAX_TIME_WITHOUT_ADS))
        AD_HIDE_DELAY = TimeUnit.SECONDS.toMillis(fir.getLong(FirebaseConstants.FIELD_AD_HIDE_DELAY))
        RETRY_AD_TIME = TimeUnit.SECONDS.toMillis(fir.getLong(FirebaseConstants.FIELD_RETRY_AD))

        lastAdvert = PrefUtils.load(context, KEY_LAST_AD_TIME, 0L)

        Utils.isDebug()
        mobfoxInventoryHash = fir.getString(FirebaseConstants.FIELD_MOBFOX_INVENTORY_HASH)
    }

    companion object {
        var FIRST_AD_DELAY: Long = TimeUnit.MINUTES.toMillis(1)
        var MAX_TIME_WITHOUT_ADS = TimeUnit.MINUTES.toMillis(7)
        var AD_HIDE_DELAY = TimeUnit.SECONDS.toMillis(30)
        var RETRY_AD_TIME = TimeUnit.SECONDS.toMillis(30)
        var KEY_LAST_AD_TIME = "last.ad.time"
    }

    /**
     * Attach the banner and start listening for its events
     */
    fun attachBanner(banner: Banner): AdHelper {
        this.banner = banner
        banner.setGdpr(true)
        banner.setGdprConsent("1")
        // The banner must already sit inside a ViewGroup that also contains R.id.adProgress.
        overlay = banner.parent as ViewGroup
        //store the progress
        progress = overlay.findViewById(R.id.adProgress)
        overlay.setOnTouchListener(null)
        banner.setListener(this)
        banner.setInventoryHash(mobfoxInventoryHash)
        // The first message after attaching is a hide, which in turn queues the first ad check.
        handler.sendEmptyMessageDelayed(2, FIRST_AD_DELAY)
        return this
    }

    fun detachBanner(): AdHelper {
        banner?.onPause()
        // A null token removes every pending check and hide.
        handler.removeCallbacksAndMessages(null)
        return this
    }


    override fun handleMessage(msg: Message): Boolean {
        // Drops queued duplicates of this message kind so that retries and lifecycle restarts
        // don't pile up.
        handler.removeMessages(msg.what)
        when (msg.what) {
            1 -> {
                val shouldShow = shouldShowAd()
                LogUtils.log("ADS", "V::Handler fired, should we show ad: $shouldShow")
                if (shouldShow) {
                    banner?.load()
                } else {
                    handler.sendEmptyMessageDelayed(1, RETRY_AD_TIME)
                }
            }
            2 -> {
                LogUtils.log("ADS", "V::Ads to be hidden")
               hide()
            }
        }
        return true
    }

    /**
     * Hide the ad overlay and reset the progress bar
     */
    fun hide() {
        //schedule the next ad check
        handler.sendEmptyMessageDelayed(1, AD_HIDE_DELAY + MAX_TIME_WITHOUT_ADS + 2000)
        overlay.visibility = View.INVISIBLE
        // Resets the countdown bar that onBannerLoaded shrank to zero.
        progress.scaleX = 1f
        //restore width of progress
        val lp = progress.layoutParams
        lp.width = context.get()!!.resources.getDimensionPixelSize(R.dimen.progress_width)
        progress.layoutParams = lp
        //animate progress
        ViewCompat.animate(progress).scaleX(1f).setDuration(1).start()

    }

    /**
     * Launch the timer
     */
    fun launchTimer() {
        this.handler.sendEmptyMessageDelayed(1, FIRST_AD_DELAY)
    }

    override fun onBannerClicked(view: View?) {
        hide()
    }

    override fun onBannerError(view: View?, exception: Exception?) {
        LogUtils.log("ADS", "E::Banner error reported: $exception")
        handler.sendEmptyMessageDelayed(1, RETRY_AD_TIME)
    }

    override fun onBannerFinished() {

    }

    override fun onBannerLoaded(view: View?) {
        LogUtils.log("ADS", "V::Ad banner loaded")
        lastAdvert = System.currentTimeMillis()
        PrefUtils.save(context.get()!!, KEY_LAST_AD_TIME, lastAdvert)
        overlay.visibility = View.VISIBLE
        // The bar shrinks over the same time as the queued hide, so it acts as a countdown.
        ViewCompat.animate(progress).scaleX(0f).setInterpolator(FastOutSlowInInterpolator())
            .setDuration(AD_HIDE_DELAY).start()
        handler.sendEmptyMessageDelayed(2, AD_HIDE_DELAY)
    }

    override fun onBannerClosed(view: View?) {

    }



    override fun onNoFill(view: View?) {
        LogUtils.log("ADS", "V::No ads")
        handler.sendEmptyMessageDelayed(1, RETRY_AD_TIME)
    }

    /*
        Lifecycle events to pause/resume the banner
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Pausing cancels all pending checks and hides; onStart schedules a new check, and the
        // hide of an ad still showing.
        detachBanner()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        banner?.onResume()
        handler.sendEmptyMessageDelayed(1, RETRY_AD_TIME)
        // Queues the hide for the remaining display time. If that time has already passed, Handler
        // treats the negative delay as zero and the hide runs at once. The isInitialized check
        // covers a start that happens before attachBanner.
        if (::overlay.isInitialized && overlay.visibility == View.VISIBLE) handler.sendEmptyMessageDelayed(2, lastAdvert + AD_HIDE_DELAY - System.currentTimeMillis())
    }

    fun shouldShowAd(): Boolean {
        // Example with defaults: an ad loads at t and is hidden at t+30s, and the hide queues a
        // check 30s+7min+2s later, at t+482s; 482s exceeds 420s, so a new ad loads.
        return (System.currentTimeMillis() - lastAdvert) > MAX_TIME_WITHOUT_ADS
    }
}
