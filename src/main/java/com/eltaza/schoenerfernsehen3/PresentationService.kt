/*
 * Hosts a Cast remote-display presentation that shows a full-screen WebView on the receiver and
 * switches it to the selected station. The service creates one FirstScreenPresentation per
 * display, registers it on the default EventBus, and tears it down through dismissPresentation,
 * which both lifecycle callbacks share. The presentation first loads a fixed landing page. Each
 * OnStationChangedEvent then builds a signed player URL: it loads that URL with extra headers
 * while the landing page is still showing, and otherwise hands the channel to the page's
 * changeChannel script. ShutdownChromecast events, posted on dismissal and on stop, make the
 * presentation's WebView load another address.
 */
package com.eltaza.schoenerfernsehen3

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.google.android.gms.cast.CastPresentation
import com.google.android.gms.cast.CastRemoteDisplayLocalService
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository
import com.eltaza.schoenerfernsehen3.events.OnStationChangedEvent
import com.eltaza.schoenerfernsehen3.events.ShutdownChromecast
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Random

class PresentationService : CastRemoteDisplayLocalService() {
    var presentation: CastPresentation? = null

    fun dismissPresentation() {
        // The event is posted before unregistering, so the presentation being dismissed still
        // receives it through its ShutdownChromecast handler.
        EventBus.getDefault().post(ShutdownChromecast())
        if (presentation != null) {
            if (EventBus.getDefault().isRegistered(presentation)) {
                EventBus.getDefault().unregister(presentation)
            }
            presentation!!.dismiss()
            presentation = null
        }
    }

    override fun onCreatePresentation(display: Display) {
        // Clears any earlier presentation first, so two are never registered or shown at once.
        dismissPresentation()
        presentation = FirstScreenPresentation(this, display)
        // EventBus throws when an object is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(presentation)) {
            EventBus.getDefault().register(presentation)
        }
        // If the display disappears between creation and show, the presentation is dismissed again
        // and the field ends up null.
        try {
            presentation?.show()
        } catch (ex: WindowManager.InvalidDisplayException) {
            LogUtils.log("CAST", "E::Unable to show presentation, display was removed.$ex")
            dismissPresentation()
        }
    }

    override fun onDismissPresentation() {
        dismissPresentation()
    }

    inner class FirstScreenPresentation(context: Context, display: Display) : CastPresentation(context, display) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_fullscreen)
        }

        @Subscribe
        fun onEvent(chromecast: ShutdownChromecast) {
            val webView = findViewById<WebView>(R.id.fullscreen_content)
            webView?.loadUrl("127.0.0.1")
        }

        override fun onStart() {
            super.onStart()

            val settings: WebSettings = findViewById<WebView>(R.id.fullscreen_content).settings
            settings.setJavaScriptEnabled(true)
            settings.userAgentString = Api.userAgent
            settings.mediaPlaybackRequiresUserGesture = false

            findViewById<WebView>(R.id.fullscreen_content)?.webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                        view: WebView,
                        errorCode: Int,
                        description: String,
                        failingUrl: String
                ) {
                    Toast.makeText(findViewById<WebView>(R.id.fullscreen_content).context, "Oh no! $description", Toast.LENGTH_SHORT).show()
                }
            }

            findViewById<WebView>(R.id.fullscreen_content)
                    ?.loadUrl("https://www.schoener-fernsehen.com/chromecast/index.html")
        }

        override fun onStop() {
            super.onStop()
            // Posting here also reaches this presentation's own handler, as long as it is still
            // registered at that point.
            EventBus.getDefault().post(ShutdownChromecast())
        }

        @Subscribe
        fun onEvent(event: OnStationChangedEvent) {
            // With HD off, every _hd or _hq in the stream path becomes _sd, e.g. a path ending
            // ard_hd.webm.mpd becomes ard_sd.webm.mpd.
            val isHdEnabled = PrefUtils.load(getContext(), "is.hd.enabled", false)
            val mpd =
                if (!isHdEnabled) {
                    event.station.mpd
                            .replace("_hd", "_sd")
                            .replace("_hq", "_sd")
                } else {
                    event.station.mpd
                }

            // Expiry is one day ahead in Unix seconds, e.g. a current time of 1000 s gives 87400;
            // the same value goes into the hash and the URL.
            val expires = System.currentTimeMillis() / 1000L + 86400
            val playerRepository =
                    PlayerRepository.getInstance(application.applicationContext)
            val secureHash = playerRepository.api.generateHash("/s0/index-video.html", "//" + mpd, expires)

            // Without a hash nothing is loaded and the subtitle stays visible.
            if (secureHash.isBlank()) return


            val webAddr = String.format(
                    "https://h5p2p.peer-stream.com/s0/index-video.html?r=%s&mpd=//%s&sec=%s&expires=%s",
                    Random().nextInt(99999999),
                    mpd,
                    secureHash,
                    expires
            )

            // While the landing page is still shown, the whole player page is loaded one second
            // later on the main thread with the SF_ headers attached; otherwise the already loaded
            // player switches channel through its changeChannel script.
            if ("https://www.schoener-fernsehen.com/chromecast/index.html" == findViewById<WebView>(R.id.fullscreen_content)?.url) {
                val headers = HashMap<String, String>()
                headers.put("SF_APPLICATION_ID", "com.eltaza.SchoenerFernsehen3");
                headers.put("SF_BUILD_TYPE", "release")
                headers.put("SF_FLAVOR", "releaseFlavor")
                headers.put("SF_VERSION_NAME", "19.8")
                headers.put("SF_VERSION_CODE", 214.toString())
                headers.put("SF_APP_DEBUG", false.toString())

                val handler = Handler(mainLooper)
                handler.postDelayed({
                    findViewById<WebView>(R.id.fullscreen_content)?.loadUrl(webAddr, headers)
                }, 1000)
            } else {
                // The channel is the text between the last slash and .webm.mpd in the URL, e.g.
                // mpd=//cdn/x/ard_hd.webm.mpd gives ard_hd when no later slash follows; if
                // .webm.mpd is missing or comes before that slash, substring throws.
                var channel  :String = webAddr.substring(webAddr.lastIndexOf("/")+1, webAddr.lastIndexOf(".webm.mpd"))
                var channelSd : String = channel
                if (!PrefUtils.load(getContext(), "is.hd.enabled", false)) {
                    channelSd = channel
                            .replace("_hd", "_sd")
                            .replace("_hq", "_sd")
                }

                val webView = findViewById<WebView>(R.id.fullscreen_content)
                // changeChannel receives the SD name, the name as parsed and the full stream path,
                // in that order.
                webView?.loadUrl(String.format("javascript:changeChannel('%s', '%s', '%s')", channelSd, channel, mpd))
            }

            findViewById<View>(R.id.subtitle).visibility = View.GONE
        }
    }
}
