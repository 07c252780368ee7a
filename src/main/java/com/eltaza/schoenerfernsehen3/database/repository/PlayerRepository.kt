/*
 * Keeps playback state (playing, volume, muted) as LiveData on one shared instance, so every
 * caller that gets it through getInstance observes and changes the same values.
 */
package com.eltaza.schoenerfernsehen3.database.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.eltaza.schoenerfernsehen3.http.Api

class PlayerRepository(context: Context) {
    @JvmField val api = Api.getInstance(context.applicationContext)

    // Player state
    @JvmField val playing = MutableLiveData<Boolean>()
    @JvmField val volume = MutableLiveData<Int>()
    @JvmField val muted = MutableLiveData<Boolean>()

    init {
        // Each value starts as null; postValue delivers it on the main thread later, so a reader
        // right after construction may still see no value.
        playing.postValue(null)
        volume.postValue(null)
        muted.postValue(null)
    }

    companion object {
        // For Singleton instantiation
        @Volatile
        private var INSTANCE: PlayerRepository? = null

        private fun build(context: Context): PlayerRepository {
            return PlayerRepository(context)
        }

        fun getInstance(context: Context): PlayerRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also { INSTANCE = it }
            }
        }
    }
}
