package com.eltaza.schoenerfernsehen3.database

import androidx.room.TypeConverter

import org.joda.time.DateTime

/**
 * Stores a DateTime as its epoch milliseconds. Null stays null both ways.
 */
class Converters {
	@TypeConverter
	fun fromTimestamp(value: Long?): DateTime? {
		return if (value == null) null else DateTime(value)
	}

	@TypeConverter
	fun datetimeToTimestamp(date: DateTime?): Long? {
		return date?.millis
	}
}
