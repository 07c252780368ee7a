package com.eltaza.schoenerfernsehen3.utils;

/**
 * Page load callbacks of OtrWebViewClient. Every method does nothing by default, so an
 * implementation overrides only what it needs; one that ignores the URL overrides
 * onPageFinished().
 */
public interface WebViewLoadingListener {

    default void onPageStarted(String url) {
    }

    default void onPageFinished(String url) {
        onPageFinished();
    }

    default void onPageFinished() {
    }
}
