// Stand-in for Crashlytics (not served here): nothing is sent anywhere. Once Fabric has started a
// Crashlytics kit, logged exceptions and keys are recorded in the static fields loggedExceptions
// and keys; before that they are dropped (with a log line), as crash reporting is off.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics extends Kit {
    /** Exceptions logged while the kit ran, in order. */
    public static final List<Throwable> loggedExceptions = new CopyOnWriteArrayList<>();
    /** Keys set while the kit ran, with their last values. */
    public static final Map<String, String> keys = new ConcurrentHashMap<>();

    public Crashlytics() {
    }

    private static boolean running(String what) {
        if (Fabric.getKit(Crashlytics.class) != null) return true;
        Log.w("Crashlytics", "Crashlytics is not started, dropped " + what);
        return false;
    }

    public static void logException(Throwable throwable) {
        if (throwable != null && running("exception " + throwable)) loggedExceptions.add(throwable);
    }

    public static void setString(String key, String value) {
        if (key != null && running("key " + key)) keys.put(key, value == null ? "" : value);
    }
}
