/*
 * Handles the update-download broadcast by first posting a SnackEvent on the default EventBus. If
 * external storage write permission is granted, Utils fetches the APK; otherwise the fixed link
 * goes to any app that can view it.
 */
package com.eltaza.schoenerfernsehen3.notify;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.eltaza.SchoenerFernsehen3.R;
import com.eltaza.schoenerfernsehen3.events.SnackEvent;
import com.eltaza.schoenerfernsehen3.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Receiver for the update download link
 */
public final class DownloadUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Update UI via event...
        EventBus.getDefault().post(new SnackEvent(context.getString(R.string.downloading)));
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            // Permission test for Download Manager
            Utils.downloadLatestVersion(context);
        } else {
            // Intent other app to handle
            Intent download = new Intent(Intent.ACTION_VIEW);
            // A receiver's context isn't an Activity, so starting an activity from it without
            // NEW_TASK throws.
            download.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            download.setData(Uri.parse("https://downloads.provider.example/files/app.apk"));
            // If no installed app handles the view intent, startActivity throws
            // ActivityNotFoundException.
            context.startActivity(download);
        }
    }
}
