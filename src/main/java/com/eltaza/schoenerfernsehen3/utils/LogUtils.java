package com.eltaza.schoenerfernsehen3.utils;

public final class LogUtils {
    public static final String LOG_TAG = "OTR.SF";

    // Output goes to DebugUtils' debug log (mailed by nav_debug); the debug flag is still queried
    public static final void log(String module, String msg) {
        Utils.isDebug();
        StringBuilder debugLog = DebugUtils.Companion.getInstance().getDebugLog();
        synchronized (debugLog) { debugLog.append(module).append(": ").append(msg).append('\n'); }
    }

    static {
        new LogUtils();
        System.currentTimeMillis();
    }
}
