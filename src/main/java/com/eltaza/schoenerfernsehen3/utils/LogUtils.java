package com.eltaza.schoenerfernsehen3.utils;

public final class LogUtils {
    public static final String LOG_TAG = "OTR.SF";

    // Output is stripped in this build; only the debug flag is queried
    public static final void log(String module, String msg) {
        // Nothing is printed, yet callers still build their message strings before calling.
        Utils.isDebug();
    }

    static {
        new LogUtils();
        System.currentTimeMillis();
    }
}
