package com.eltaza.schoenerfernsehen3.database.factory

import com.eltaza.schoenerfernsehen3.database.entity.User
import com.eltaza.schoenerfernsehen3.http.LoginResult

/**
 * Builds the User entity from the result of a login on the server.
 */
object UserFactory {
    @JvmStatic
    fun fromLogin(result: LoginResult): User {
        // As after the 4→5 migration, displayName starts as the email and the avatar empty; the
        // caller may set both afterwards.
        return User(result.id, result.email ?: "", "", result.email ?: "", result.password ?: "", result.isAdFree, result.cents)
    }
}
