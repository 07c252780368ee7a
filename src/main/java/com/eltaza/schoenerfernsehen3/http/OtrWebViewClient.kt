/*
 * Forwards the page-start and page-finish events of a WebView to an optional
 * WebViewLoadingListener and logs load errors under the WEBVIEW tag. Link navigation is loaded
 * inside the same view by this client. The activity is held weakly, and such a load happens only
 * while it is still reachable.
 */
package com.eltaza.schoenerfernsehen3.http

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.WebViewLoadingListener
import java.lang.ref.WeakReference

class OtrWebViewClient(activity: Activity) : WebViewClient() {
    private var activity = WeakReference(activity)
    private val PAGE_STARTED = 1
    /**
     * onPageStarted sets this to PAGE_STARTED and nothing clears it, so finish events are
     * forwarded only once some page has started.
     */
    private var webViewPreviousState = 0
	var callback: WebViewLoadingListener? = null

    override fun onPageFinished(view: WebView, url: String) {
        if (webViewPreviousState == PAGE_STARTED) {
			callback?.onPageFinished(url)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewPreviousState = PAGE_STARTED
		callback?.onPageStarted(url)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        LogUtils.log("WEBVIEW", "E::Error " + (error?.errorCode ?: 0) + ": " + error?.description + " (" + request?.url + ")")
        super.onReceivedError(view!!, error?.errorCode ?: 0, error?.description.toString(), request?.url.toString())
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        LogUtils.log("WEBVIEW", "E::Error $errorCode: $description ($failingUrl)")
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Returning true stops the WebView from loading the URL itself; loadUrl does it here instead,
     * and any RuntimeException it throws is dropped.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        try {
            if (activity.get() != null) {
                view.loadUrl(url)
            }
        } catch (ignore: RuntimeException) { }

        return true
    }
}
