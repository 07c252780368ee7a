/*
 * Toggles recording on the activity's video fragment after making sure the write-external-storage
 * permission is held. The toggle asks isRecording through a callback, then stops or starts
 * recording to match. PermissionHelper provides a fresh request code from its counter and stores
 * the pending action under that code in waitingSuccessActions.
 */
package com.eltaza.schoenerfernsehen3

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.eltaza.schoenerfernsehen3.utils.PermissionHelper

class RecordPermissionRequest(private val activity: Html5Activity) : () -> Unit {
    override fun invoke() {
        val permissionHelper = PermissionHelper.getInstance(activity)
        val recordAction: () -> Unit = {
            activity.video.isRecording { isRecording ->
                if (isRecording) activity.video.stopRecording() else activity.video.startRecording()
            }
        }
        // The counter is incremented first, so each request gets its own code; for example, a
        // counter of 3 becomes request code 4.
        permissionHelper.permissionRequestCounter++
        val requestCode = permissionHelper.permissionRequestCounter
        // If the helper's activity reference is empty, nothing runs and nothing is requested, but
        // the counter stays incremented.
        val hostActivity: Activity? = permissionHelper.activity.get()
        if (hostActivity != null) {
            // the action runs now if the permission is granted, otherwise after the request succeeds
            if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                recordAction()
            } else {
                permissionHelper.waitingSuccessActions.put(requestCode, recordAction)
                ActivityCompat.requestPermissions(hostActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
            }
        }
    }
}
