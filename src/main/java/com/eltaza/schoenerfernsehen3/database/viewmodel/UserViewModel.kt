/*
 * Gives the UI the stored user plus premium and gift flags, and forwards login, signup, password
 * reset, purchase queries and logout to the shared user repository. The user field follows the
 * same gating as the station lists and stays on a placeholder that never emits until the
 * database-created flag is true. Each request method calls the repository directly and adds no
 * threading of its own.
 */
package com.eltaza.schoenerfernsehen3.database.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.eltaza.schoenerfernsehen3.database.AppDatabase
import com.eltaza.schoenerfernsehen3.database.entity.User
import com.eltaza.schoenerfernsehen3.database.repository.UserRepository
import com.eltaza.schoenerfernsehen3.http.LoginResult

import org.json.JSONObject

class UserViewModel(
    application: Application
) : AndroidViewModel(
    application
) {
    private val userRepository: UserRepository = UserRepository.getInstance( application.applicationContext )

    val databaseCreated: LiveData<Boolean?> = AppDatabase.getInstance( application.applicationContext ).isDatabaseCreated
    val user: LiveData<User> = Transformations.switchMap(
        databaseCreated
    ) { databaseWasCreated: Boolean? ->
        if( databaseWasCreated == true ) {
            userRepository.user
        } else {
            MutableLiveData()
        }
    }
    /**
     * Fetched once when the view model is built and not gated on databaseCreated, so it does not
     * wait for the database.
     */
    var temporaryPremium: LiveData<Boolean> = userRepository.temporaryPremium()
    var informUserGift: LiveData<Boolean?> = userRepository.informUserGift

    /**
     * The empty defaults let a caller supply either a password or a token. The result is returned
     * directly on the calling thread.
     */
    fun doLogin(
        loginUsername: String,
        password: String = "",
        token: String = ""
    ): LoginResult {
        return userRepository.doLogin(
            loginUsername,
            password,
            token
        )
    }

    fun getPurchaseOptions(

    ): String? {
        return userRepository.getPurchaseOptions(

        )
    }

    fun getPurchaseTest(
        time: String
    ): JSONObject? {
        return userRepository.getPurchaseTest(
            time
        )
    }

    /**
     * Success or failure is delivered through the callback, not as a return value.
     */
    fun doPasswordReset(
        passwordResetEmail: String,
        resultCallback: (( Boolean ) -> Unit)
    ) {
        userRepository.doPasswordReset(
            passwordResetEmail,
            resultCallback
        )
    }

    /**
     * The outcome arrives as a String through the callback, not as a return value.
     */
    fun doSignup(
        signupEmail: String,
        signupPassword: String,
        resultCallback: (( String ) -> Unit)
    ) {
        userRepository.doSignup(
            signupEmail,
            signupPassword,
            resultCallback
        )
    }

    /**
     * Runs on the calling thread; callers start a thread for it.
     */
    fun logout(

    ) {
        userRepository.logout(

        )
    }
}
