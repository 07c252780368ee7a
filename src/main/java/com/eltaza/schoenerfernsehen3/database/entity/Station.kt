/*
 * Defines the Room entity for one TV station row, with indexed lookup columns and defaults for
 * fields that are never set. Room builds loaded rows through the full constructor. That
 * constructor keeps the current-programme fields only while the programme is still running, so
 * stale schedule data is dropped on every read.
 */
package com.eltaza.schoenerfernsehen3.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import org.joda.time.DateTime

/**
 * html5Identifier is unique, so inserting a second station with the same identifier conflicts.
 */
@Entity(indices = [Index("html5Identifier", unique = true), Index("stationName"), Index("language"), Index("favourite"), Index("hidden")])
class Station {
	@PrimaryKey(autoGenerate = true)
	@JvmField var id: Long = 0
	@JvmField var stationName: String = "Unknown"
	@JvmField var secondaryStationName: String = "Unknown"
	@JvmField var imageUrl: String = "https://127.0.0.1"
	@JvmField var mpd: String = "https://127.0.0.1"
	@JvmField var html5Identifier: String = "unknown_sd"
	@JvmField var language: String = "de"

	@ColumnInfo(name = "requiresLogin")
	@JvmField var isRequiresLogin: Boolean = true

	@ColumnInfo(name = "requiresPayment")
	@JvmField var isRequiresPayment: Boolean = true
	@JvmField var origin: String = "de"
	/**
	 * -1 applies only to objects built in code. Rows filled by the migration get that column's
	 * default of 0.
	 */
	@JvmField var currentTitleGenreId: Int = -1
	// StationDao_Impl binds the genre id through this getter.
	fun getCurrentTitleGenreId(): Int = currentTitleGenreId
	@JvmField var currentTitle: String? = null
	@JvmField var currentTitleStart: DateTime? = null
	@JvmField var currentTitleEnd: DateTime? = null
	@JvmField var nextTitle: String? = null
	@JvmField var stationId: Int = 0
	@JvmField var viewers: Int = 0

	@ColumnInfo(name = "favourite")
	@JvmField var isFavourite: Boolean = false

	@ColumnInfo(name = "hidden")
	@JvmField var isHidden: Boolean = false
	@JvmField var orderIndex: Int = 0
	@JvmField var description: String? = null

	/**
	 * Shows only the fields useful for checking ordering and visibility, with one-letter labels
	 * for hidden, favourite, language and index.
	 */
	override fun toString(): String {
		return "Station{id=" + id + ", html5='" + html5Identifier + "'" + ", title='" + currentTitle + "'" + ", h='" + isHidden + "'" + ", f='" + isFavourite + "'" + ", l='" + language + "'" +  ", i='" + orderIndex + "'" + "}"
	}

	constructor(stationId: Int, stationName: String, secondaryStationName: String, viewers: Int, imageUrl: String, mpd: String, html5Identifier: String, language: String, isFavourite: Boolean, isHidden: Boolean, currentTitle: String?, description: String?, currentTitleStart: DateTime?, currentTitleEnd: DateTime?, nextTitle: String?, isRequiresLogin: Boolean, isRequiresPayment: Boolean, orderIndex: Int) {
		this.stationId = stationId
		this.stationName = stationName
		this.secondaryStationName = secondaryStationName
		this.viewers = viewers
		this.imageUrl = imageUrl
		this.mpd = mpd
		this.html5Identifier = html5Identifier
		this.language = language
		this.isFavourite = isFavourite
		this.isHidden = isHidden
		this.isRequiresLogin = isRequiresLogin
		this.isRequiresPayment = isRequiresPayment
		this.orderIndex = orderIndex
		// If the end was ten minutes ago, or is null, description, currentTitle, both times and
		// nextTitle all stay null. If the end is tomorrow, all five are copied.
		if (currentTitleEnd != null && currentTitleEnd.isAfterNow) {
			// do not set invalid information
			this.description = description
			this.currentTitle = currentTitle
			this.currentTitleStart = currentTitleStart
			this.currentTitleEnd = currentTitleEnd
			this.nextTitle = nextTitle
		}
	}

	@Ignore
	constructor() {
		if (currentTitleEnd != null && currentTitleEnd!!.isBeforeNow) {
			currentTitle = null
			currentTitleStart = null
			currentTitleEnd = null
			nextTitle = null
		}
	}
}
