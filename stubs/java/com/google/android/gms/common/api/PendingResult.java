// Stand-in for Google Play services' PendingResult (not served here): the answer of a Cast call.
// The stand-in device answers at once; the callback gets the answer on the main thread, after any
// message the device sent on the way.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
