/*
 * Exposes station lists and the current station from a shared repository to the UI, and passes
 * edits back to it. Each of the four lists comes from a switchMap on the database-created flag.
 * Observers see a placeholder that never emits until the flag is true, and the repository's live
 * data after that. Most write methods run the repository call on a new thread and return at once,
 * so separate writes are not ordered against each other. The shortcut builder reads the last value
 * of the full station list, so it has data only once that list has been observed and filled.
 */
package com.eltaza.schoenerfernsehen3.database.viewmodel

import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle

import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.LauncherActivity
import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository
import com.eltaza.schoenerfernsehen3.sorting.FavViewerSort

import java.util.Collections

class StationViewModel( application: Application ) : AndroidViewModel( application )
{
    private val stationRepository: StationRepository
    val stationDataset: LiveData<List<Station>>
    val stationHiddenDataset: LiveData<List<Station>>
    val stationFavouriteDataset: LiveData<List<Station>>
    val stationNeutralDataset: LiveData<List<Station>>
    val currentStation: LiveData<Station?>
    /**
     * This flag is null or false until the database exists, and all four list fields switch on it.
     */
    val databaseCreated: LiveData<Boolean?>

    init {
        val applicationContext = application.applicationContext
        stationRepository = StationRepository.getInstance( applicationContext )
        databaseCreated = AppDatabase.getInstance( applicationContext ).isDatabaseCreated
        currentStation = stationRepository.currentStation
        // switchMap runs again on every change of databaseCreated. Before creation it returns an
        // empty MutableLiveData, so observers receive nothing at all rather than an empty list.
        stationDataset = Transformations.switchMap(
            databaseCreated
        ) { databaseWasCreated: Boolean? ->
            if( databaseWasCreated == true ) {
                stationRepository.stationDataset
            } else {
                MutableLiveData()
            }
        }
        stationHiddenDataset = Transformations.switchMap(
            databaseCreated
        ) { databaseWasCreated: Boolean? ->
            if( databaseWasCreated == true ) {
                stationRepository.stationHiddenDataset
            } else {
                MutableLiveData()
            }
        }
        stationFavouriteDataset = Transformations.switchMap(
            databaseCreated
        ) { databaseWasCreated: Boolean? ->
            if( databaseWasCreated == true ) {
                stationRepository.stationFavouriteDataset
            } else {
                MutableLiveData()
            }
        }
        stationNeutralDataset = Transformations.switchMap(
            databaseCreated
        ) { databaseWasCreated: Boolean? ->
            if( databaseWasCreated == true ) {
                stationRepository.stationNeutralDataset
            } else {
                MutableLiveData()
            }
        }
    }

    /**
     * Unlike the methods around it, this call runs on the caller's thread.
     */
    fun updateChannelList(

    ) {
        stationRepository.updateChannelList()
    }

    /**
     * Each call starts its own thread, so two quick calls, for example a delete followed by a
     * save, may reach the repository in either order.
     */
    @AnyThread
    fun delete(
        vararg station: Station
    ) {
        Thread {
            stationRepository.delete(
                *station
            )
        }.start()
    }

    @AnyThread
    fun save(
        vararg station: Station
    ) {
        Thread {
            stationRepository.save(
                *station
            )
        }.start()
    }

    @AnyThread
    fun saveFavouriteHidden(
        station: Station
    ) {
        Thread {
            stationRepository.updateFavouriteHidden(
                station
            )
        }.start()
    }

    @AnyThread
    fun saveOrderIndex(
        station: Station
    ) {
        Thread {
            stationRepository.updateOrderIndex(
                station
            )
        }.start()
    }

    @AnyThread
    fun updateToDefaults(

    ) {
        Thread {
            stationRepository.updateToDefaults(

            )
        }.start()
    }

    /**
     * This overload is marked safe for any thread and runs inline.
     */
    @AnyThread
    fun setCurrentStation(
        station: Station?
    ) {
        stationRepository.setCurrentStation(
            station
        )
    }

    /**
     * Per its annotation, this overload and the Int one below must be called off the main thread.
     * Neither starts a thread of its own.
     */
    @WorkerThread
    fun setCurrentStation(
        identifier: String
    ) {
        stationRepository.setCurrentStation(
            identifier
        )
    }

    @WorkerThread
    fun setCurrentStation(
        stationId: Int
    ) {
        stationRepository.setCurrentStation(
            stationId
        )
    }

    /**
     * Publishes dynamic shortcuts for the top stations in FavViewerSort order. It uses two fewer
     * slots than the platform's per-activity limit. For example, with a limit of 5 and 10
     * stations, shortcuts 0 to 2 are built for the first three stations.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    fun initShortcuts(

    ) {
        // This value is null when the list has not been loaded or is not being observed, and then
        // no shortcuts change.
        val stationList = stationDataset.value
        if( stationList != null ) {
            // Sorts the very list object held by stationDataset, not a copy.
            Collections.sort(
                stationList,
                FavViewerSort()
            )
            val shortcutManager = getApplication<Application>().getSystemService(
                ShortcutManager::class.java
            )
            if( shortcutManager != null ) {
                val maxShortcutCount = shortcutManager.maxShortcutCountPerActivity
                val shortcutList: MutableList<ShortcutInfo?> = ArrayList()
                // until excludes its bound, so indices run from 0 to max minus 3. The break below
                // stops sooner when there are fewer stations than slots.
                for( shortcutId in 0 until maxShortcutCount - 2 ) {
                    if( shortcutId >= stationList.size ) {
                        break
                    }
                    val station = stationList[ shortcutId ]
                    val intent = Intent(
                        getApplication<Application>(),
                        LauncherActivity::class.java
                    )
                    intent.action = Intent.ACTION_VIEW
                    // The station identifier is sent twice, as a plain extra and inside
                    // passBundle, under the same "station" key.
                    intent.putExtra(
                        "station",
                        station.html5Identifier
                    )
                    val stationName  = station.stationName
                    val stationBundle = Bundle()
                    stationBundle.putString(
                        "station",
                        station.html5Identifier
                    )
                    intent.putExtra(
                        "passBundle",
                        stationBundle
                    )
                    // The ids shortcut0, shortcut1 and so on are the same on every call, so each
                    // rebuild reuses the same ids for the new top stations.
                    val shortcut = ShortcutInfo.Builder(
                        getApplication<Application>(),
                        "shortcut$shortcutId"
                    )
                        .setShortLabel(
                            stationName
                        )
                        .setLongLabel(
                            stationName
                        )
                        .setIcon(
                            Icon.createWithResource(
                                getApplication<Application>(),
                                R.drawable.ic_play_circle_outline_black_36dp
                            )
                        )
                        .setIntent(
                            intent
                        )
                        .build()
                    shortcutList.add(
                        shortcut
                    )
                }
                // Replaces the whole set of dynamic shortcuts. A loaded but empty station list
                // therefore clears them all.
                shortcutManager.dynamicShortcuts = shortcutList
            }
        }
    }
}
