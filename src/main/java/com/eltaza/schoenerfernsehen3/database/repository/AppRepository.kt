/*
 * Process-wide holder for the shared Api instance and a newVersion flag that observers read as
 * LiveData; the flag starts as null, posted from init.
 */
package com.eltaza.schoenerfernsehen3.database.repository

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.eltaza.schoenerfernsehen3.http.Api

class AppRepository(context: Context) {
    @JvmField val api = Api.getInstance(context.applicationContext)

    @JvmField val newVersion = MutableLiveData<Boolean>()

    init {
        newVersion.postValue(null)
    }

    companion object {
        @Volatile
        private var INSTANCE: AppRepository? = null

        private fun build(context: Context): AppRepository {
            return AppRepository(context)
        }

        fun getInstance(context: Context): AppRepository {
            // Double-checked locking: the volatile read skips the lock once the instance is built,
            // and the second check inside the lock stops two threads from creating two instances.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: build(context).also { INSTANCE = it }
            }
        }
    }
}
