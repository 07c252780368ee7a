/*
 * Shows live TV inside a WebView hosted by this fragment. Station changes from StationViewModel
 * are either handed to a Cast route (an active remote display, or a connected Cast API client) or
 * passed to playStation. playStation either switches the channel inside the running player page
 * through JavaScript, or builds a URL signed by PlayerViewModel.generateHash on a background
 * thread and loads it with extra headers. The page reports its state back through
 * OnDomClassChangedEvent into the state field, and that field decides between a channel switch and
 * a full reload. onCreateView must run before onViewCreated, because it creates webView and its
 * container.
 */
package com.eltaza.schoenerfernsehen3.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.net.ConnectivityManagerCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.crashlytics.android.Crashlytics
import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.google.android.gms.cast.MediaInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.viewmodel.CastViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.PlayerViewModel
import com.eltaza.schoenerfernsehen3.database.viewmodel.StationViewModel
import com.eltaza.schoenerfernsehen3.events.FullscreenOffEvent
import com.eltaza.schoenerfernsehen3.events.FullscreenOnEvent
import com.eltaza.schoenerfernsehen3.events.OnDomClassChangedEvent
import com.eltaza.schoenerfernsehen3.events.OnMeteredEvent
import com.eltaza.schoenerfernsehen3.events.OnNavigationToggleEvent
import com.eltaza.schoenerfernsehen3.events.OnPassiveChannelChangeFailedEvent
import com.eltaza.schoenerfernsehen3.events.OnStationChangedEvent
import com.eltaza.schoenerfernsehen3.events.StopLocalPlaybackEvent
import com.eltaza.schoenerfernsehen3.events.ToggleFullscreenEvent
import com.eltaza.schoenerfernsehen3.events.VideoState
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.http.OtrWebViewClient
import com.eltaza.schoenerfernsehen3.lifecycle.BandwidthReporter
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.utils.WebViewLoadingListener
import com.eltaza.schoenerfernsehen3.views.VideoEnabledWebChromeClient
import com.eltaza.schoenerfernsehen3.views.VideoEnabledWebView

import dae.gdprconsent.ConsentHelper

import java.util.HashMap
import java.util.Random

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class Html5Fragment : Fragment() {

    private lateinit var webView: VideoEnabledWebView
    private lateinit var webChromeClient: VideoEnabledWebChromeClient
    private lateinit var stationViewModel: StationViewModel
    private lateinit var playerViewModel: PlayerViewModel
    private lateinit var castViewModel: CastViewModel
    /**
     * Last VideoState seen, either reported through OnDomClassChangedEvent or reset by
     * playStation; it stays null until one of these happens, and togglePlay and playStation both
     * read it.
     */
    private var state: VideoState? = null
    /**
     * Local playback flag, set true in playStation only after the manifest check passes and set
     * false in stop; it is compared with PlayerViewModel.playing() to detect changes.
     */
    private var isPlaying = false
    /**
     * Last station received from the observer or played; it is used to retry after a failed
     * passive channel change and to resume when playing() reports a change.
     */
    private var station: Station? = null

    fun isRecording(callback: (Boolean) -> Unit) {
        webView.isRecording(callback)
    }

    /**
     * Registered under the name "appcontroller" in onViewCreated, so page scripts call
     * appcontroller.toggleFullscreen(); WebView runs such methods on its own thread, and posting
     * to EventBus lets each subscriber pick its thread.
     */
    class JSInterface {

        @JavascriptInterface
        fun toggleFullscreen() {
            LogUtils.log("JS", "V::Interface used: toggleFullscreen")
            EventBus.getDefault().post(ToggleFullscreenEvent())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val app = activity!!.application
        lifecycle.addObserver(BandwidthReporter(app))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view models come from the activity's store, so every fragment of the same activity
        // shares these instances.
        stationViewModel = ViewModelProviders.of(requireActivity()).get(StationViewModel::class.java)
        playerViewModel = ViewModelProviders.of(requireActivity()).get(PlayerViewModel::class.java)
        castViewModel = ViewModelProviders.of(requireActivity()).get(CastViewModel::class.java)
        castViewModel.device.observe(viewLifecycleOwner, Observer {
            LogUtils.log("CAST", "LiveData DEVICE: $it")
        })
        webView = VideoEnabledWebView(requireContext())
        // Registered on the fragment's lifecycle so the WebView receives its lifecycle callbacks.
        lifecycle.addObserver(webView)
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.background_dark))

        // The wrapper is the returned view; onViewCreated reaches it as webView.parent and gives
        // it to the chrome client as the video container.
        val viewGroup = FrameLayout(requireContext())
        viewGroup.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // A tap near the left or right edge opens the matching navigation drawer, otherwise both are closed
        webView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Both drawers are closed on every release first, so that at most one ends up
                    // open.
                    EventBus.getDefault().post(OnNavigationToggleEvent(Gravity.START, false))
                    EventBus.getDefault().post(OnNavigationToggleEvent(Gravity.END, false))

                    // For a 1000x2000 view, the start band covers x 0..300 and y 200..1800; a tap
                    // at (150, 1000) opens START, while a tap at (150, 100) lies above the band
                    // and only closes the drawers.
                    val startRegion = RectF(0f, v.height * 0.1f, v.width * 0.3f, v.height * 0.9f)
                    val endRegion = RectF(v.width * 0.7f, v.height * 0.1f, v.width.toFloat(), v.height * 0.9f)

                    if (startRegion.contains(event.x, event.y)) {
                        EventBus.getDefault().post(OnNavigationToggleEvent(Gravity.START, true))
                    } else if (endRegion.contains(event.x, event.y)) {
                        EventBus.getDefault().post(OnNavigationToggleEvent(Gravity.END, true))
                    } else {
                        v.performClick()
                    }
                }
            }
            // Returning false leaves the event to the WebView, so the page still receives its
            // taps.
            false
        }

        return viewGroup
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe
    fun onPassiveChangeFailed(event: OnPassiveChannelChangeFailedEvent) {
        // Replays the last known station through playStation, which again chooses between a
        // channel switch and a reload; nothing happens if no station is known yet.
        station?.let { playStation(it) }
    }

    override fun onStart() {
        super.onStart()

        // The guard is needed because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        // Marking the next load as a first load again means that on a metered network the next
        // playStation stops and warns instead of playing.
        playerViewModel.isFirstLoad().set(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopRequested(event: StopLocalPlaybackEvent) {
        stop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoStateChanged(event: OnDomClassChangedEvent) {
        // This also receives the events this fragment posts itself, so after a Cast switch state
        // has isCasting set, and after playStation it holds the buffering state.
        state = event.state
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // webView.parent is the FrameLayout built in onCreateView.
        val video = webView.parent as ViewGroup
        webChromeClient = VideoEnabledWebChromeClient(null, video, null, webView)

        webChromeClient.toggledFullscreenCallback = object : VideoEnabledWebChromeClient.ToggledFullscreenCallback {

            override fun toggledFullscreen(fullscreen: Boolean) {
                // On leaving fullscreen, the WebView and its container are made visible again.
                if (fullscreen) {
                    EventBus.getDefault().post(FullscreenOnEvent())
                } else {
                    EventBus.getDefault().post(FullscreenOffEvent())
                    webView.visibility = View.VISIBLE
                    val view = webView.parent as ViewGroup
                    view.visibility = View.VISIBLE
                }
            }
        }
        webView.webChromeClient = webChromeClient

        val webClient = OtrWebViewClient(requireActivity())
        webClient.callback = object : WebViewLoadingListener {
            override fun onPageFinished() {
                // Scripts injected into a page are lost on navigation, so the class monitor is
                // injected again after each page load.
                monitorClasses()
            }
        }

        webView.webViewClient = webClient
        // The cache is cleared every time the view is created.
        webView.clearCache(true)
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isScrollContainer = false
        // The page must call the interface by this exact name.
        webView.addJavascriptInterface(JSInterface(), "appcontroller")

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        settings.setAllowContentAccess(true)
        settings.allowFileAccessFromFileURLs = true
        settings.allowUniversalAccessFromFileURLs = true
        settings.setAllowFileAccess(true)
        // The same user agent is sent as a header when the signed player URL is loaded.
        settings.userAgentString = "android.app ${Api.userAgent}"
        // Lets the player start playback without a tap.
        settings.mediaPlaybackRequiresUserGesture = false

        // A null station stops local playback. Otherwise the first matching route wins: an active
        // remote display, then a selected Cast device with an API client, then local playback.
        stationViewModel.currentStation.observe(this, Observer { station ->
            if (station == null) {
                stop()
            } else {
                this.station = station
                LogUtils.log("PLAY", "V::Change channel to: $station")
                // A non-null instance means a remote display session is running, so the station is
                // only announced, local playback stops, and a casting state is posted.
                val remotePlayer = CastRemoteDisplayLocalService.getInstance()

                if (remotePlayer != null) {
                    EventBus.getDefault().post(OnStationChangedEvent(station))
                    stop()
                    val state = VideoState()
                    state.isCasting = true
                    EventBus.getDefault().post(OnDomClassChangedEvent(state))
                } else if (castViewModel.device.value != null && castViewModel.apiClient != null) {
                    EventBus.getDefault().post(OnStationChangedEvent(station))
                    stop()
                    val state = VideoState()
                    state.isCasting = true
                    EventBus.getDefault().post(OnDomClassChangedEvent(state))

                    val mpd = station.mpd

                    if (!TextUtils.isEmpty(mpd)) {
                        try {
                            // channel and title are both the name between the last "/" and
                            // ".webm.mpd", so ".../abc_hd.webm.mpd" gives "abc_hd"; if ".webm.mpd"
                            // is missing, lastIndexOf returns -1 and substring throws, which the
                            // catch below handles.
                            var channel = mpd.substring(mpd.lastIndexOf("/") + 1, mpd.lastIndexOf(".webm.mpd"))
                            var title = mpd.substring(mpd.lastIndexOf("/") + 1, mpd.lastIndexOf(".webm.mpd"))
                            val isHdEnabled = PrefUtils.load(requireContext(), "is.hd.enabled", false)
                            val cMpd: String

                            if (isHdEnabled) {
                                cMpd = mpd
                            } else {
                                // In SD mode, "_hd" and "_hq" become "_sd" in both the manifest
                                // and channel, while title keeps the original: "abc_hd" gives
                                // channel "abc_sd" and title "abc_hd".
                                cMpd = mpd.replace("_hd", "_sd")
                                    .replace("_hq", "_sd")

                                channel = channel.replace("_hd", "_sd")
                                    .replace("_hq", "_sd")
                            }

                            LogUtils.log("PLAY", "V::Playing CC: ${station!!.stationName} at '$cMpd'")
                            // The hash stays valid for one day
                            val expires = System.currentTimeMillis() / 1000 + 86400
                            val secureHash = playerViewModel.generateHash("/s0/index-video.html", "//$cMpd", expires)

                            // A blank hash skips loading on the Cast receiver.
                            if (!secureHash.isBlank()) {
                                // The content id joins channel, title and manifest with "|", for
                                // example "abc_sd|abc_hd|host/abc_sd.webm.mpd".
                                val mediaInfo = MediaInfo("$channel|$title|$cMpd")
                                mediaInfo.streamType = MediaInfo.STREAM_TYPE_LIVE

                                if (castViewModel.apiClient?.isConnected == true) {
                                    castViewModel.remoteMediaPlayer.load(castViewModel.apiClient, mediaInfo)
                                }
                            }
                        } catch (e: StringIndexOutOfBoundsException) {
                            // The error is reported only when the user has given consent.
                            if (ConsentHelper.hasConsent("FIREBASE_CRASH_2")) {
                                Crashlytics.setString("mpd", mpd)
                                Crashlytics.logException(e)
                            }

                            e.printStackTrace()
                        }

                    } else {
                        LogUtils.log("PLAY", "E::Station is missing a mpd: $station")
                    }
                } else {
                    playStation(this.station!!)
                }
            }
        })

        // If local playback runs and the view model reports false, playback stops; otherwise,
        // while nothing plays locally and a station is known, that station is played.
        playerViewModel.playing().observe(this, Observer { isPlaying ->
            if (isPlaying != null) {
                LogUtils.log("TESTTEST", "V::playing=$isPlaying isPlaying=${this.isPlaying} station=$station")

                if (this.isPlaying && !isPlaying) {
                    stop()
                } else if (!this.isPlaying && station != null) {
                    playStation(station!!)
                }
            }
        })
    }

    private fun monitorClasses() {
        webView.injectJs()
    }

    fun playStation(station: Station) {
        // A null context means the fragment is detached, so nothing is played.
        if (context == null) {
            return
        } else {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(connectivityManager)

            // On a metered network at first load, playback stops and OnMeteredEvent is posted one
            // second later on the main thread.
            if (isMetered && playerViewModel.isFirstLoad().value) {
                stop()
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    EventBus.getDefault().post(OnMeteredEvent())
                }, 1000)

                return
            }
        }

        // These two identifiers load fixed pages on a white background instead of a signed stream.
        if ("_YOUTUBE_" == station.html5Identifier) {
            webChromeClient.url = "https://www.youtube.com/html5"
            webView.loadUrl("https://www.youtube.com/html5")
            webView.setBackgroundColor(Color.WHITE)
        } else if ("_PAGE_" == station.html5Identifier) {
            val url = "https://player0.example/index-videojs_sample.html?mpd=https://cdn.example/chunks/ard_sd.webm.mpd?cp=71241"
            webChromeClient.url = url
            webView.loadUrl(url)
            webView.setBackgroundColor(Color.WHITE)
        } else {
            webView.setBackgroundColor(Color.BLACK)

            val url = webView.url

            // Only a page that is already the video player keeps its state
            if (url == null || !url.isNotEmpty() || !url.contains("index-video.html")) {
                // The reset state has hasStarted and isPlaying false, which forces the full-load
                // path below.
                state = VideoState()
                state!!.hasStarted = false
                state!!.isBuffering = false
                state!!.isPlaying = false
            }

            val mpd = station.mpd
            if (TextUtils.isEmpty(mpd)) {
                LogUtils.log("PLAY", "E::Station is missing a URL: $station")
                return
            }
            // These flags are set only after the manifest check, so a station without a manifest
            // leaves them unchanged.
            isPlaying = true
            playerViewModel.playing(true)
            this.station = station

            val isHdEnabled = PrefUtils.load(context!!, "is.hd.enabled", false)
            // channel is taken from the original manifest, so it keeps "_hd" or "_hq" even in SD
            // mode.
            val channel = mpd.substringAfterLast("/").substringBeforeLast(".webm.mpd")
            val cMpd: String

            if (isHdEnabled) {
                cMpd = mpd
            } else {
                cMpd = mpd.replace("_hd", "_sd")
                    .replace("_hq", "_sd")
            }

            if (ConsentHelper.hasConsent("FIREBASE_STATISTICS_2")) {
                FirebaseAnalytics.getInstance(requireContext()).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundleOf(
                    FirebaseAnalytics.Param.ITEM_NAME to station.stationName,
                    FirebaseAnalytics.Param.ITEM_VARIANT to if (isHdEnabled) "HD" else "SD",
                    FirebaseAnalytics.Param.ITEM_ID to station.html5Identifier))
            }

            LogUtils.log("PLAY", "V::Playing: ${this.station!!.stationName} at '${cMpd}'")
            val state = this.state
            // A channel switch inside the page is used only when a local, non-cast player has
            // started and is playing. For ".../abc_hq.webm.mpd" with HD on, the arguments are
            // "abc_sd", "abc_hq" and the original manifest; JSONObject.quote turns each into a
            // JavaScript string literal.
            if (state != null && !state.isCasting && state.hasStarted && state.isPlaying) {
                val channel2 = cMpd.substringAfterLast("/").substringBeforeLast(".webm.mpd").replace("_hd", "_sd").replace("_hq", "_sd")
                webView.evaluateJavascript("changeChannel(${JSONObject.quote(channel2)}, ${JSONObject.quote(channel)}, ${JSONObject.quote(cMpd)})", null)
            } else {
                if (isAdded) {
                    // The hash is built off the main thread, and the load is posted back with
                    // webView.post because WebView calls must run on its UI thread.
                    Thread {
                        // The hash stays valid for one day
                        val expires = System.currentTimeMillis() / 1000 + 86400
                        val secureHash = playerViewModel.generateHash("/s0/index-video.html", "//$cMpd", expires)

                        if (secureHash.isBlank()) {
                            return@Thread
                        }

                        // r is a random number from 0 to 99999998, so each URL differs; expires is
                        // Unix seconds, now plus 86400.
                        val url = String.format("https://player.example/s0/index-video.html?r=%s&mpd=//%s&sec=%s&expires=%s", Random().nextInt(99999999), cMpd, secureHash, expires)
                        LogUtils.log("PLAY", "V::WebView URL: $url")
                        LogUtils.log("PLAY", "V::WebView User-Agent: ${Api.userAgent}")
                        val header = HashMap<String, String>()
                        header["User-Agent"] = "android.app ${Api.userAgent}"
                        header["SF_APPLICATION_ID"] = "com.eltaza.SchoenerFernsehen3"
                        header["SF_BUILD_TYPE"] = "release"
                        header["SF_FLAVOR"] = "releaseFlavor"
                        header["SF_VERSION_NAME"] = "19.8"
                        header["SF_VERSION_CODE"] = 214.toString()
                        header["SF_APP_DEBUG"] = false.toString()
                        header["Referrer"] = "tv-portal.example"

                        webView.post {
                            webChromeClient.url = url
                            webView.loadUrl(url, header)
                        }
                    }.start()
                }
            }

            // These steps run at once, before the background thread has loaded the new URL.
            webView.injectJs()
            val bufferingState = VideoState()
            bufferingState.isBuffering = true
            EventBus.getDefault().post(OnDomClassChangedEvent(bufferingState))
            webView.activeStation(station)
        }
    }

    fun startRecording() {
        webView.startRecording()
    }

    /**
     * Replacing the page ends playback; state and the view model's playing flag are left as they
     * are.
     */
    fun stop() {
        isPlaying = false
        webView.loadUrl("127.0.0.1")
    }

    fun stopRecording() {
        webView.stopRecording()
    }

    fun togglePlay() {
        // A null state is treated as not playing, so the call sends play.
        if (state != null && state!!.isPlaying) {
            webView.loadUrl("javascript:player.pause()")
        } else {
            webView.loadUrl("javascript:player.play()")
        }
    }
}
