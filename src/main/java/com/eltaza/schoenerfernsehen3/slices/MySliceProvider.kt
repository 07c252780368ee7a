/*
 * Builds slices for two URI paths: "/default" yields one row that opens LauncherActivity, and
 * "/search/<query>" yields a row for each station the repository finds for the last path segment.
 * Each search row opens LauncherActivity with the station's html5Identifier in the "station"
 * extra. onMapIntentToUri goes the other way, turning that extra into a "/search/<identifier>"
 * content URI for the first matching station, which onBindSlice then resolves. Any other path
 * gives a list with no rows.
 */
package com.eltaza.schoenerfernsehen3.slices

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import androidx.core.graphics.drawable.IconCompat
import androidx.slice.Slice
import androidx.slice.SliceProvider
import androidx.slice.builders.ListBuilder
import androidx.slice.builders.SliceAction

import com.eltaza.SchoenerFernsehen3.R
import com.eltaza.schoenerfernsehen3.LauncherActivity
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class MySliceProvider : SliceProvider() {

    /**
     * Returning true reports that the provider loaded.
     */
    override fun onCreateSliceProvider(): Boolean {
        return true
    }

    @SuppressLint("RestrictedApi")
    override fun onBindSlice(uri: Uri): Slice {
        // This empty Slice is returned only when no context is available.
        var slice = Slice()

        context?.let { context ->
            val builder = ListBuilder(context, uri, ListBuilder.INFINITY)

            // A path matching neither branch leaves the builder empty, and it is still built
            // below.
            when {
                uri.path == "/default" -> {
                    val rowBuilder = ListBuilder.RowBuilder()
                    rowBuilder.setTitle(context.getString(R.string.live_tv))

                    val pendingIntent = PendingIntent.getActivity(context, 1, Intent(context, LauncherActivity::class.java), 0)
                    val icon = IconCompat.createWithResource(context, R.drawable.ic_launcher_notification_outline)
                    val action = SliceAction(pendingIntent, icon, 0, context.getString(R.string.live_tv))

                    rowBuilder.setPrimaryAction(action)
                    builder.addRow(rowBuilder)
                }
                uri.path?.startsWith("/search/") == true -> {

                    runBlocking {
                        // The query is the last path segment, so "/search/abc" searches "abc". The
                        // rows are added only after the search result is awaited.
                        val stations = async { StationRepository.getInstance(context).search(uri.pathSegments.last()) }.await()

                        stations.forEach { station ->
                            val rowBuilder = ListBuilder.RowBuilder()

                            rowBuilder.setTitle(station.stationName)
                            // A subtitle is added only for a non-blank title whose end is still in
                            // the future. "HH" is the 0–23 hour, so 00:30 prints as 00:30.
                            station.currentTitle?.takeIf { !it.isBlank() && station.currentTitleEnd?.isAfterNow == true }?.let { title ->
                                rowBuilder.setSubtitle("${station.currentTitleStart?.toString("HH:mm")} \u00b7 ${station.currentTitle}")
                            }

                            // Primary action
                            val intent = Intent(context, LauncherActivity::class.java)
                            intent.putExtra("station", station.html5Identifier)

                            // PendingIntent equality ignores extras, so a shared request code
                            // could make every row reuse one intent. Hashing the identifier gives
                            // each station its own request code.
                            val pendingIntent = PendingIntent.getActivity(context, station.html5Identifier.hashCode(), intent, 0)
                            val icon = IconCompat.createWithResource(context, R.drawable.ic_television_black_24dp)
                            val action = SliceAction(pendingIntent, icon, 0, station.stationName)

                            rowBuilder.setPrimaryAction(action)

                            builder.addRow(rowBuilder)
                        }
                    }
                }
            }
            slice = builder.build()
        }

        return slice
    }

    override fun onMapIntentToUri(intent: Intent?): Uri {
        val station = intent?.getStringExtra("station") ?: ""

        // With no context this throws NullPointerException rather than returning a URI.
        return context?.let { context ->
            StationRepository.getInstance(context)
                .search(station)
                .first()
                .let { station ->
                    Uri.Builder()
                        .scheme("content")
                        .authority("com.eltaza.schoenerfernsehen3")
                        .path("/search/${station.html5Identifier}")
                        .build()
                }
        } ?: throw NullPointerException()
    }

}
