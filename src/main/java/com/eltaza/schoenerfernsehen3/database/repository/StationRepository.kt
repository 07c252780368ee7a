/*
 * Keeps the station list in the Room database and in step with the server. refreshFromServer
 * downloads the channel object, builds Station entities through StationFactory and passes them to
 * save. save carries over the user's favourite, hidden and order settings before writing. The
 * DAO's live lists are there to be observed, while currentStation and a saved preference track the
 * selected channel. Methods marked WorkerThread call the database directly and are meant for a
 * background thread.
 */
package com.eltaza.schoenerfernsehen3.database.repository

import android.content.Context
import android.database.sqlite.SQLiteConstraintException

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.factory.StationFactory
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.utils.LogUtils
import com.eltaza.schoenerfernsehen3.utils.PrefUtils
import com.eltaza.schoenerfernsehen3.workers.StationSyncWorker

import java.io.IOException
import java.lang.ref.WeakReference

import org.joda.time.DateTime
import org.json.JSONException
import org.json.JSONObject

class StationRepository(context: Context) {
    val api = Api.getInstance(context.applicationContext)

    /**
     * Held weakly; the code that uses it dereferences it with !!, so it relies on the application
     * context still being reachable.
     */
    private val context = WeakReference(context.applicationContext)
    val stationDao = AppDatabase.getInstance(context.applicationContext).database.stationDao()

    /**
     * Room's live lists are set in init, on the constructing thread: they query only once observed,
     * so they are ready for the first reader.
     */
    var stationDataset: LiveData<List<Station>> = MutableLiveData()
    /**
     * Posted by setCurrentStation, which also stores the selected id in preferences.
     */
    @JvmField val currentStation = MutableLiveData<Station>()
    lateinit var stationHiddenDataset: LiveData<List<Station>>
    lateinit var stationFavouriteDataset: LiveData<List<Station>>
    lateinit var stationNeutralDataset: LiveData<List<Station>>

    init {
        stationDataset = stationDao.list()
        stationHiddenDataset = stationDao.listHidden()
        stationFavouriteDataset = stationDao.listFavourite()
        stationNeutralDataset = stationDao.listNeutral()
    }

    @Throws(IOException::class, JSONException::class)
    fun refreshFromServer(): Boolean {
        // Taken before the request, so the saved refresh time marks when the attempt started.
        val now = DateTime().millis
        val response = api.getBody(Api.GET_HTML5_CHANNELS_URL)
        if (response == "" || response == "null") {
            return false
        }
        val json = JSONObject(response).run {
            // This return leaves refreshFromServer itself, because run is inline; a reply without
            // success set to true yields false.
            if (!this.getBoolean("success")) {
                return false
            }

            this.getJSONObject("channelname")
        }
        val names = json.names()

        // Saved before the count check, so a reply with too few channels still updates the refresh
        // time.
        PrefUtils.save(context.get()!!, "LAST.NEWS.REFRESH", now)
        // A reply with fewer than 10 channel names returns false and writes nothing to the
        // database.
        if (names.length() < 10) {
            LogUtils.log("StationSync", "W::Too few channels (${names.length()}), try again.")
            return false
        }

        val stations = StationFactory.createStationArrayFromJson(json)

        save(*stations)

        // Remove outdated duplicate stations
        stationDao.deleteOldDuplicates()

        return true
    }

    @WorkerThread
    fun save(vararg stations: Station) {
        // Each incoming station is matched to a stored one by html5Identifier. For example, a
        // stored row with id 7 and isFavourite true makes the new entity take id 7 and keep the
        // favourite flag.
        val allStations = stationDao.listAllNow()
        stations.forEach { s1 ->
            for (s2 in allStations) {
                if (s2.html5Identifier == s1.html5Identifier) {
                    // override to have Room perform an update
                    s1.id = s2.id

                    s1.isFavourite = s2.isFavourite
                    s1.isHidden = s2.isHidden
                    s1.orderIndex = s2.orderIndex
                    break
                }
            }
        }

        // One station at a time, so a known station that fails the insert is updated while the
        // new ones are still inserted.
        stations.forEach { s ->
            try {
                stationDao.insert(s)
            } catch (e: SQLiteConstraintException) {
                stationDao.update(s)
            }
        }
    }

    @WorkerThread
    fun delete(vararg stations: Station) {
        stationDao.delete(*stations)
    }

    @WorkerThread
    fun updateFavouriteHidden(station: Station) {
        stationDao.update(station.isFavourite, station.isHidden, station.html5Identifier)
    }

    @WorkerThread
    fun updateOrderIndex(station: Station) {
        stationDao.update(station.orderIndex, station.html5Identifier)
    }

    @WorkerThread
    fun updateToDefaults() {
        stationDao.updateToDefaults()
    }

    @AnyThread
    fun setCurrentStation(station: Station?) {
        currentStation.postValue(station)
        // A null station stores 0 as the current id.
        PrefUtils.save(context.get()!!, "CURRENT_STATION_ID", station?.stationId ?: 0)
    }

    @WorkerThread
    fun setCurrentStation(html5Identifier: String) {
        // Tries an exact identifier match first, then a LIKE match on the identifier wrapped in %
        // wildcards, which can select a station whose identifier merely contains the given text.
        setCurrentStation(
            stationDao.getStationById(html5Identifier) ?:
            stationDao.getStationLikeId("%$html5Identifier%")
        )
    }

    @WorkerThread
    fun setCurrentStation(stationId: Int) {
        setCurrentStation(stationDao.getStationById(stationId))
    }

    fun search(filter: String): List<Station> {
        // The filter is wrapped in % wildcards so the DAO query matches it as a substring.
        return stationDao.searchNow("%$filter%")
    }

    @WorkerThread
    fun updateChannelList() {
        LogUtils.log("StationRepository", "V::Queue channel list synchronization")
        // Hands the sync to StationSyncWorker.now() instead of calling refreshFromServer directly.
        StationSyncWorker.now()
    }

    companion object {
        // For Singleton instantiation
        @Volatile
        private var INSTANCE: StationRepository? = null

        private fun build(context: Context): StationRepository {
            return StationRepository(context)
        }

        @JvmStatic
        fun getInstance(context: Context): StationRepository {
            return INSTANCE ?: synchronized(this) {
                // Built from the application context, so the singleton does not keep the passed-in
                // context.
                INSTANCE ?: build(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
