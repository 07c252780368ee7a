package com.eltaza.schoenerfernsehen3.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.events.OnDomClassChangedEvent
import com.eltaza.schoenerfernsehen3.events.OnPassiveChannelChangeFailedEvent
import com.eltaza.schoenerfernsehen3.events.OnVideoLoadError
import com.eltaza.schoenerfernsehen3.events.VideoState
import com.eltaza.schoenerfernsehen3.utils.LogUtils

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The player WebView. The player page does the playing and the recording; this view calls the
 * page's functions and turns what the page reports through the "videoview" interface into
 * events: the player's CSS classes into OnDomClassChangedEvent, player errors into
 * OnVideoLoadError and a failed in-page channel change into OnPassiveChannelChangeFailedEvent.
 */
class VideoEnabledWebView(context: Context) : WebView(context), LifecycleEventObserver {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The page's answer to isRecording() after the last call into the page. Written on the main
     * thread by the evaluateJavascript callbacks.
     */
    private var recording = false

    private var station: Station? = null

    /**
     * Exposed to page script as "videoview". Its methods run on a WebView background thread, so
     * they only post events.
     */
    class JSInterface {

        /**
         * The player element's class attribute. The flags follow the video.js state classes.
         */
        @JavascriptInterface
        fun onDomClassChanged(classes: String) {
            val names = classes.split(" ")
            val state = VideoState()
            state.isPlaying = "vjs-playing" in names
            state.isBuffering = "vjs-waiting" in names
            state.isPaused = "vjs-paused" in names
            state.hasStarted = "vjs-has-started" in names
            state.isUserActive = "vjs-user-active" in names
            EventBus.getDefault().post(OnDomClassChangedEvent(state))
        }

        @JavascriptInterface
        fun onVideoLoadError(message: String?, data: String?) {
            LogUtils.log("JS", "E::Video load error: $message ($data)")
            EventBus.getDefault().post(OnVideoLoadError(message, data))
        }

        @JavascriptInterface
        fun onPassiveChannelChangeFailed() {
            LogUtils.log("JS", "W::changeChannel failed")
            EventBus.getDefault().post(OnPassiveChannelChangeFailedEvent())
        }
    }

    init {
        addJavascriptInterface(JSInterface(), "videoview")
    }

    /**
     * Runs script in the page, then reads the page's isRecording(). A page without recording
     * functions answers false.
     */
    private fun callPage(script: String) {
        evaluateJavascript("(function () { try { $script } catch (e) { console.log(e); } return typeof isRecording === 'function' && isRecording() === true; })()") { result ->
            recording = result == "true"
        }
    }

    /**
     * Answers with what the page last reported. The callback runs later on the main thread, never
     * inside this call.
     */
    fun isRecording(callback: (Boolean) -> Unit) {
        mainHandler.post { callback(recording) }
    }

    /**
     * The page records the active station and is given its name.
     */
    fun startRecording() {
        callPage("startRecording(${JSONObject.quote(station?.stationName ?: "")});")
    }

    fun stopRecording() {
        callPage("stopRecording();")
    }

    /**
     * Injected script does not survive navigation, so this runs again for every page. Once per
     * page it watches the player's classes, reports player errors and makes a failing or missing
     * changeChannel report the failure.
     */
    fun injectJs() {
        callPage(INJECTED_SCRIPT)
    }

    fun activeStation(station: Station) {
        this.station = station
    }

    /**
     * Follows the owner's start and stop rather than resume and pause, so a picture-in-picture
     * window keeps playing.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onResume()
            Lifecycle.Event.ON_STOP -> onPause()
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    companion object {
        private const val INJECTED_SCRIPT = """
if (!window.videoviewInjected) {
    var element = document.querySelector('.video-js');
    if (element) {
        window.videoviewInjected = true;
        var report = function () { videoview.onDomClassChanged(element.className); };
        new MutationObserver(report).observe(element, { attributes: true, attributeFilter: ['class'] });
        report();
        if (window.player && typeof player.on === 'function') {
            player.on('error', function () {
                var error = player.error() || {};
                videoview.onVideoLoadError(String(error.message), JSON.stringify(error));
            });
        }
        var change = window.changeChannel;
        window.changeChannel = function () {
            try {
                return change.apply(this, arguments);
            } catch (e) {
                videoview.onPassiveChannelChangeFailed();
            }
        };
    }
}
"""
    }
}
