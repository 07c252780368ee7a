package com.eltaza.schoenerfernsehen3.utils

import android.app.Activity

import java.lang.ref.WeakReference

/**
 * Holds permission request state for an Activity
 */
class PermissionHelper(activity: Activity) {

    val activity: WeakReference<Activity> = WeakReference(activity)
    var permissionRequestCounter = 20000
    val waitingSuccessActions = hashMapOf<Int, () -> Unit>()

    companion object {
        @Volatile private var INSTANCE: PermissionHelper? = null

        fun build(activity: Activity): PermissionHelper {
            return PermissionHelper(activity)
        }

        fun getInstance(activity: Activity): PermissionHelper {
            return INSTANCE?.takeIf { it.activity.get() === activity } ?: synchronized(this) {
                // One helper per activity: another activity (e.g. a recreated screen) gets a new one.
                INSTANCE?.takeIf { it.activity.get() === activity } ?: build(activity).also { INSTANCE = it }
            }
        }
    }

}
