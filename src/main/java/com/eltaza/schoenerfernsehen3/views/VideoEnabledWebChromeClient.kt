package com.eltaza.schoenerfernsehen3.views

import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import com.eltaza.schoenerfernsehen3.utils.LogUtils

/**
 * Shows a page's HTML5 fullscreen video in videoLayout. While it is shown, nonVideo and the web
 * view are hidden; both come back when the page or the user leaves fullscreen. The callback hears
 * of each change.
 *
 * @param nonVideo the views hidden during fullscreen, if any
 * @param loading shown while a video loads, if given
 */
class VideoEnabledWebChromeClient(
    private val nonVideo: View?,
    private val videoLayout: ViewGroup,
    private val loading: View?,
    private val webView: VideoEnabledWebView
) : WebChromeClient() {

    interface ToggledFullscreenCallback {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    var toggledFullscreenCallback: ToggledFullscreenCallback? = null

    /**
     * The URL last loaded into the web view, named in the console log.
     */
    var url: String? = null

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second request while one is shown is refused, as the framework expects.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback

        nonVideo?.visibility = View.INVISIBLE
        webView.visibility = View.INVISIBLE
        videoLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoLayout.visibility = View.VISIBLE

        toggledFullscreenCallback?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        val view = customView ?: return
        customView = null

        videoLayout.removeView(view)
        nonVideo?.visibility = View.VISIBLE
        webView.visibility = View.VISIBLE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null

        toggledFullscreenCallback?.toggledFullscreen(false)
    }

    override fun getVideoLoadingProgressView(): View? {
        return loading ?: super.getVideoLoadingProgressView()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        LogUtils.log("WEBVIEW", "V::$url: ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})")
        return true
    }
}
