/*
 * Turns the server's channel JSON into Station entities. createStationArrayFromJson walks an
 * object whose values are per-channel objects and passes each one to createStationFromJson. That
 * method copies only the keys that are present and leaves the rest at the Station defaults. Start
 * and end times are read after the secondary station name, because that name picks the time zone
 * and the offset applied to the epoch seconds.
 */
package com.eltaza.schoenerfernsehen3.database.factory

import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.utils.LogUtils

import java.util.ArrayList

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONException
import org.json.JSONObject

object StationFactory {
    @JvmStatic
    fun createStationArrayFromJson(json: JSONObject): Array<Station> {
        val stations = ArrayList<Station>()
        val names = json.names()
        // Each key from names() is looked up in turn; an entry that raises JSONException is logged
        // and skipped, so one bad channel does not drop the others.
        for (i in 0 until json.length()) {
            try {
                stations.add(createStationFromJson(json.getJSONObject(names.getString(i))))
            } catch (e: JSONException) {
                LogUtils.log("StationFactory", "E::" + e.toString())
            }
        }
        return stations.toTypedArray()
    }

    @JvmStatic
    fun createStationFromJson(json: JSONObject): Station {
        val s = Station()
        if (json.has("id")) {
            s.stationId = json.getString("id").toInt()
        }
        if (json.has("station")) {
            s.stationName = json.getString("station")
        }
        if (json.has("html5name")) {
            s.html5Identifier = json.getString("html5name")
        }
        if (json.has("lowerstation")) {
            s.secondaryStationName = json.getString("lowerstation")
        }
        if (json.has("viewer")) {
            s.viewers = json.getString("viewer").toInt()
        }
        if (json.has("image")) {
            s.imageUrl = "https://www.schoener-fernsehen.com/" + json.getString("image")
        }
        if (json.has("country")) {
            s.language = json.getString("country")
        }
        if (json.has("mdp")) {
            s.mpd = json.getString("mdp")
        }
        if (json.has("membership_status")) {
            val status = json.getString("membership_status")
            // Example: "member" sets only the login flag, "plus" sets both the login and payment
            // flags, and any other status leaves both false.
            s.isRequiresLogin = listOf("member", "plus").contains(status)
            s.isRequiresPayment = status == "plus"
        }
        if (json.has("title")) {
            s.currentTitle = json.getString("title")
        }
        if (json.has("nexttitle")) {
            s.nextTitle = json.getString("nexttitle")
        }
        if (json.has("description")) {
            s.description = json.getString("description")
        }

        // UTC offsets
        if (json.has("beginn")) {
            // A null start becomes one minute before now in Berlin time, so the start lies just
            // before the present.
            if (json.isNull("beginn")) {
                s.currentTitleStart = DateTime.now(DateTimeZone.forID("Europe/Berlin")).minusMinutes(1)
            } else {
                val epoch = json.getLong("beginn")
                s.currentTitleStart = when {
                    // The prefix match ignores case. Epoch seconds are shifted forward by 3600 for
                    // UK names or by 6 * 3600 for US names before conversion to milliseconds; e.g.
                    // epoch 1000 on a UK station gives (1000 + 3600) * 1000 = 4,600,000 ms in the
                    // London zone.
                    s.secondaryStationName.startsWith("UK", true) -> {
                        DateTime((epoch + 3600) * 1000, DateTimeZone.forID("Europe/London"))
                    }
                    s.secondaryStationName.startsWith("US", true) -> {
                        DateTime((epoch + 6 * 3600) * 1000, DateTimeZone.forID("America/New_York"))
                    }
                    else -> {
                        DateTime(epoch * 1000, DateTimeZone.forID("Europe/Berlin"))
                    }
                }
            }
        }
        if (json.has("ende")) {
            if (json.isNull("ende")) {
                // A null end becomes one minute after now, so together with a null start the title
                // spans the present moment.
                s.currentTitleEnd = DateTime.now(DateTimeZone.forID("Europe/Berlin")).plusMinutes(1)
            } else {
                val epoch = json.getLong("ende")
                // Same prefix and offset rules as the start time, so both ends of a title are
                // shifted alike.
                s.currentTitleEnd = when {
                    s.secondaryStationName.startsWith("UK", true) -> {
                        DateTime((epoch + 3600) * 1000, DateTimeZone.forID("Europe/London"))
                    }
                    s.secondaryStationName.startsWith("US", true) -> {
                        DateTime((epoch + 6 * 3600) * 1000, DateTimeZone.forID("America/New_York"))
                    }
                    else -> {
                        DateTime(epoch * 1000, DateTimeZone.forID("Europe/Berlin"))
                    }
                }
            }
        }
        return s
    }
}
