/*
 * Decides whether the user may start the ad-free purchase and then either opens billing or
 * explains why not. With no user, it logs out on a separate thread, opens the login screen and
 * closes this activity. Otherwise it asks userViewModel.getPurchaseTest for a result and maps that
 * result's "message" code to a localized text. The outcome is then handed to the UI thread.
 */
package com.eltaza.schoenerfernsehen3

import android.content.Intent
import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.Utils
import org.json.JSONException

class AdFreeNavigationTask(private val activity: Html5Activity) : Runnable {
    override fun run() {
        val user = activity.userViewModel.user.value
        LogUtils.log("PREMIUM", "V::Accessing Ad Free navigation with user: $user")
        if (user == null) {
            Thread{ UserRepository.getInstance(activity).logout() }.start()
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.finish()
        } else {
            val result = activity.userViewModel.getPurchaseTest(user.email)
            var success = false
            val report = StringBuilder()
            try {
                // A null result or an unlisted message leaves success false and the report empty,
                // so a dialog with an empty message is shown.
                when (result?.getString("message")) {
                    "OK" -> success = true
                    "MISSING_OTR_ACCOUNT" -> report.append(activity.getString(R.string.missing_otr_account))
                    "NO_OTR_ID" -> report.append(activity.getString(R.string.no_otr_id))
                    "NO_OTR_ID_MATCH" -> report.append(activity.getString(R.string.no_otr_id_match))
                    "MISSING_SF_ACCOUNT" -> report.append(activity.getString(R.string.missing_sf_account))
                    "NO_SF_ID" -> report.append(activity.getString(R.string.no_sf_id))
                    "NO_SF_ID_MATCH" -> report.append(activity.getString(R.string.no_sf_id_match))
                }
            } catch (e: JSONException) {
                // no message in the result: the report stays empty
            }

            // Billing and the dialog both touch views, so they are posted to the UI thread
            // whichever thread run() is called on.
            activity.runOnUiThread {
                if (success) Utils.launchBilling(activity)
                else Utils.messageDialog(activity, R.string.information, report.toString())
            }
        }
    }
}
