package com.eltaza.schoenerfernsehen3.utils;

import androidx.annotation.NonNull;

public class CUtils {

    /**
     * A native method that is implemented by the 'native' native library,
     * which is packaged with this application.
     */
    @NonNull
    native public static String generateHash(@NonNull String msg, @NonNull String secret, @NonNull String deviceId, long time);

    static {
        // This runs on first use of the class; a missing library throws UnsatisfiedLinkError
        // there.
        System.loadLibrary("native");
    }
}
