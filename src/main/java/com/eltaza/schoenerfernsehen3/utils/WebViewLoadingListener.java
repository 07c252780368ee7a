package com.eltaza.schoenerfernsehen3.utils;

/**
 * It declares no methods, so implementing it adds only the type.
 */
public interface WebViewLoadingListener {
}
