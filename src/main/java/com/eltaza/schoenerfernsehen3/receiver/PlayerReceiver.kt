package com.eltaza.schoenerfernsehen3.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.eltaza.schoenerfernsehen3.database.repository.PlayerRepository
import com.eltaza.schoenerfernsehen3.database.repository.StationRepository

class PlayerReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A broadcast without a context or intent is ignored.
        if (context != null && intent != null) {
            when (intent.getStringExtra("DATA_COMMAND")) {
                "PLAY_PAUSE" -> {
                    // A playing value that was never set counts as not playing, so the first
                    // toggle posts true.
                    val isPlaying = PlayerRepository.getInstance(context).playing.value == true
                    PlayerRepository.getInstance(context).playing.postValue(!isPlaying)
                }
                "STATION" -> {
                    val station = intent.getStringExtra("DATA_STATION")
                    // A missing DATA_STATION extra is null and fails the non-null parameter.
                    // The identifier is looked up in the database, so off the main thread.
                    Thread { StationRepository.getInstance(context).setCurrentStation(station) }.start()
                }
            }
        }
    }

}
