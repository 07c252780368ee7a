package com.eltaza.schoenerfernsehen3.database.indexing

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.utils.LogUtils

/**
 * Builds the on-device index of the stations: one record per station with its name and the link
 * that opens it. LauncherActivity plays the station named by a link's last path segment. No
 * indexing service is present here, so the records are kept in `indexed` for whoever reads the
 * index.
 */
class AppIndexingUpdateService : JobIntentService() {

    /**
     * One indexed station.
     */
    data class Indexable(val name: String, val url: String)

    override fun onHandleWork(intent: Intent) {
        indexed = AppDatabase.getInstance(this).database.stationDao().listAllNow().map { station ->
            Indexable(station.stationName, "$LINK_BASE${station.html5Identifier}")
        }
        LogUtils.log("INDEXING", "V::Indexed ${indexed.size} stations")
    }

    companion object {
        private const val JOB_ID = 42
        const val LINK_BASE = "https://www.schoener-fernsehen.com/live/"

        /**
         * The records of the last run; empty until a run has finished.
         */
        @Volatile
        @JvmStatic
        var indexed: List<Indexable> = emptyList()

        @JvmStatic
        fun enqueueWork(context: Context) {
            JobIntentService.enqueueWork(context, AppIndexingUpdateService::class.java, JOB_ID, Intent())
        }
    }
}
