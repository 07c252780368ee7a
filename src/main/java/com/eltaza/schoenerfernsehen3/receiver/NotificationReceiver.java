package com.eltaza.schoenerfernsehen3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltaza.schoenerfernsehen3.utils.LogUtils;
import com.eltaza.schoenerfernsehen3.utils.Utils;

/**
 * Receiver for the sleep cancel button from the notification
 */
public final class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the presence of STOP_SLEEP counts, not its value; any other broadcast is ignored.
        if (intent.hasExtra("STOP_SLEEP")) {
            // Cancel sleep alarm and delete notification
            LogUtils.log("SLEEP", "I::Stopping sleep");
            Utils.cancelSleepAlarm(context);
        }
    }
}
