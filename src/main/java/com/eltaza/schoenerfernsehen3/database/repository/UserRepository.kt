/*
 * Holds the signed-in user from Room and wraps the account calls to Api. It also manages a one-day
 * free premium gift, driven by a churn flag from Firebase Remote Config. The constructor starts a
 * background thread that reads the gift state from preferences and posts temporaryPremium and
 * informUserGift, so both can change after construction. The gift expiry is stored once and then
 * compared against the clock on each later construction.
 */
package com.eltaza.schoenerfernsehen3.database.repository

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.entity.User
import com.eltaza.schoenerfernsehen3.http.Api
import com.eltaza.schoenerfernsehen3.http.LoginResult
import com.eltaza.schoenerfernsehen3.utils.FirebaseConstants
import com.eltaza.schoenerfernsehen3.utils.PrefUtils

import java.lang.ref.WeakReference

import org.joda.time.DateTime
import org.json.JSONObject

class UserRepository(context: Context) {
    /**
     * Held weakly; shouldInformUserGift dereferences it with !!.
     */
    private val context = WeakReference(context)
    @JvmField val api = Api.getInstance(context.applicationContext)
    @JvmField var userDao = AppDatabase.getInstance(context.applicationContext).database.userDao()

    @JvmField var user: LiveData<User> = MutableLiveData()
    private var temporaryPremium = MutableLiveData<Boolean>()
    var informUserGift = MutableLiveData<Boolean>()

    init {
        // Set before any caller can observe it; Room's live query runs only once observed.
        user = userDao.get()
        Thread(Runnable {
            // Inside init, context names the constructor parameter, not the weak reference field.
            informUserGift.postValue(PrefUtils.load(context, "predictionWillChurn_freePremium_informUserGift", false))

            val freePremiumExpires = (PrefUtils.load(context, "predictionWillChurn_freePremium_expires", 0L) as Number).toLong()
            // A stored expiry of 0 means no gift has been granted yet; any other value is a
            // deadline in milliseconds.
            if (freePremiumExpires == 0L) {
                /**
                 * No gift handed out yet. Now is the time to do that if churn prediction tells us so.
                 */
                if (FirebaseRemoteConfig.getInstance().getBoolean(FirebaseConstants.FIELD_WILL_CHURN)) {
                    // The expiry is now plus one day; e.g. a gift granted at 10:00 reads as active
                    // until 10:00 the next day, after which later checks post false.
                    PrefUtils.save(context, "predictionWillChurn_freePremium_expires", DateTime().plusDays(1).millis)
                    temporaryPremium.postValue(true)
                    shouldInformUserGift(true)
                }
            } else {
                // True only while the stored deadline is still ahead of the current time.
                val isFreePremiumActive = DateTime(freePremiumExpires).isAfterNow
                temporaryPremium.postValue(isFreePremiumActive)
            }
        }).start()
    }

    @WorkerThread
    fun updateUser(user: User) {
        // Make sure only this user profile exists
        userDao.deleteAllNotId(user.serverUserId)

        userDao.insert(user)
    }

    @WorkerThread
    fun logout() {
        userDao.deleteAll()
    }

    @WorkerThread
    fun doLogin(username: String, password: String, token: String): LoginResult {
        return api.doLogin(username, password, token)
    }

    @WorkerThread
    fun getPurchaseOptions(): String {
        return api.getPurchaseOptions()
    }

    @WorkerThread
    fun getPurchaseTest(email: String): JSONObject {
        return api.getPurchaseTest(email)
    }

    /**
     * Called on the UI thread: the request runs on its own thread and the answer comes back on the
     * main thread.
     */
    fun doPasswordReset(email: String, callback: (Boolean) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            // The callback is posted through a main-looper Handler, so it runs on the UI thread
            // whatever thread Api answers on.
            api.doPasswordReset(email) { success -> handler.post { callback(success) } }
        }.start()
    }

    @WorkerThread
    fun doSignup(email: String, password: String, callback: (String) -> Unit) {
        api.doSignup(email, password, callback)
    }

    /**
     * Exposed as LiveData, so callers can read the value but not post to it.
     */
    fun temporaryPremium(): LiveData<Boolean> {
        return temporaryPremium
    }

    fun shouldInformUserGift(inform: Boolean) {
        // Persisted as well as posted, so the next construction reloads it in init.
        PrefUtils.save(context.get()!!, "predictionWillChurn_freePremium_informUserGift", inform)
        informUserGift.postValue(inform)
    }

    companion object {
        // For Singleton instantiation
        @Volatile
        private var INSTANCE: UserRepository? = null

        private fun build(context: Context): UserRepository {
            return UserRepository(context)
        }

        @JvmStatic
        fun getInstance(context: Context): UserRepository {
            return INSTANCE ?: synchronized(this) {
                // Uses the application context, so the singleton does not keep the context that
                // was passed in.
                INSTANCE ?: build(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
