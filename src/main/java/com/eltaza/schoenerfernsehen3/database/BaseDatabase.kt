/*
 * Declares the Room database at schema version 6, with Station and User as its two tables and
 * Converters for column types Room cannot store directly. Each abstract accessor hands out the
 * data access object for one table.
 */
package com.eltaza.schoenerfernsehen3.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.eltaza.schoenerfernsehen3.database.dao.StationDao
import com.eltaza.schoenerfernsehen3.database.dao.UserDao
import com.eltaza.schoenerfernsehen3.database.entity.Station
import com.eltaza.schoenerfernsehen3.database.entity.User

/**
 * The Room database. Its implementation is BaseDatabase_Impl; AppDatabase builds it.
 */
@Database(entities = [Station::class, User::class], version = 6)
@TypeConverters(Converters::class)
abstract class BaseDatabase : RoomDatabase() {
	abstract fun stationDao(): StationDao

	abstract fun userDao(): UserDao
}
