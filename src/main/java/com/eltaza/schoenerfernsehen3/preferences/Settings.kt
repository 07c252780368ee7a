/*
 * Holds the channel sorting mode and the set of channel languages, read from the app's default
 * shared preferences. fromSharedPreferences builds a fresh instance on each call, so a caller gets
 * a snapshot that later preference changes do not reach.
 */
package com.eltaza.schoenerfernsehen3.preferences

import android.content.Context
import android.preference.PreferenceManager
import android.text.TextUtils

import java.util.HashSet

class Settings {
    
    /**
     * Defaults to "VIEWERS" both here and when the stored value is missing or null.
     */
    var channelSorting: String = "VIEWERS"
    var channelLanguages: MutableSet<String> = HashSet()
    companion object {
        // JvmStatic lets Java callers use Settings.fromSharedPreferences directly instead of going
        // through Companion.
        @JvmStatic
        fun fromSharedPreferences(context: Context): Settings {
            val s = Settings()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            prefs.getBoolean("chat.auto_join", false)
            prefs.getString("chat.username", "Anon")
            prefs.getBoolean("chat.overlay", true)

            prefs.getBoolean("notifications.notifcations", true)
            prefs.getBoolean("notifications.daily_top", true)
            prefs.getBoolean("notifications.server_messages", true)

            prefs.getString("otr.username", "")
            prefs.getString("otr.password", "")

            prefs.getBoolean("video.auto_hide", true)
            prefs.getBoolean("video.auto_play", true)
            prefs.getString("video.scale_mode", "letterbox")
            prefs.getString("video.control_bar_mode", "docked")

            prefs.getBoolean("otr.wishlist", true)
            prefs.getBoolean("local.wishlist", true)

            prefs.getBoolean("energy_saving.epg", false)
            prefs.getBoolean("energy_saving.recordings", false)
            prefs.getBoolean("energy_saving.chat", false)
            prefs.getBoolean("energy_saving.marquee", true)
            prefs.getBoolean("energy_saving.ad_block", false)
            prefs.getBoolean("ad_block.switch", true)
            prefs.getBoolean("ad_block.return", true)
            prefs.getInt("ad_block.colour.advert", 0x50ff000f)
            prefs.getInt("ad_block.colour.program", 0x4800ff31)
            prefs.getInt("ad_block.colour.unmonitored", 0x4e007fff)
            prefs.getString("ad_block.on.advert", "MUTE")

            s.channelSorting = prefs.getString("channel.sort", "VIEWERS") ?: "VIEWERS"
            // The set from getStringSet is copied, so the removals below touch only this instance
            // and not the set held by the preferences; a missing key gives an empty set.
            s.channelLanguages = HashSet(prefs.getStringSet("channel.language", HashSet()) ?: HashSet())
            // Empty entries and "en" are removed from this copy, so the set holds only other
            // non-empty language codes.
            val it: MutableIterator<String> = s.channelLanguages.iterator()
            while (it.hasNext()) {
                val c = it.next()
                // TextUtils.isEmpty is true for null as well as for an empty string.
                if (TextUtils.isEmpty(c) || (c == "en")) {
                    it.remove()
                }
            }

            return s
        }
    }
}
