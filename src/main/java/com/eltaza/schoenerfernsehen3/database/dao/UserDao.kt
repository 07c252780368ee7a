package com.eltaza.schoenerfernsehen3.database.dao

import androidx.lifecycle.LiveData

import com.eltaza.schoenerfernsehen3.database.entity.User

/**
 * Data access for the User table. The SQL of each method lives in UserDao_Impl.
 */
interface UserDao {
    fun get(): LiveData<User>

    fun getNow(): User?

    fun insert(user: User)

    fun deleteAllNotId(serverUserId: Long)

    fun deleteAll()
}
