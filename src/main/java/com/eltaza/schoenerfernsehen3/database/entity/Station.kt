package com.eltaza.schoenerfernsehen3.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import org.joda.time.DateTime

/**
 * html5Identifier must be unique across stations. The other indexes cover the columns used for
 * filtering.
 */
@Entity(indices = [Index("html5Identifier", unique = true), Index("stationName"), Index("language"), Index("favourite"), Index("hidden")])
class Station {
	@PrimaryKey(autoGenerate = true)
	var id: Long = 0
	var stationName: String = "Unknown"
	var secondaryStationName: String = "Unknown"
	var imageUrl: String = "https://127.0.0.1"
	var mpd: String = "https://127.0.0.1"
	var html5Identifier: String = "unknown_sd"
	var language: String = "de"

	@ColumnInfo(name = "requiresLogin")
	var isRequiresLogin: Boolean = true

	@ColumnInfo(name = "requiresPayment")
	var isRequiresPayment: Boolean = true
	var origin: String = "de"
	/**
	 * Rows filled in by the 1→3 migration get 0 here, not -1.
	 */
	var currentTitleGenreId: Int = -1
	var currentTitle: String? = null
	var currentTitleStart: DateTime? = null
	var currentTitleEnd: DateTime? = null
	var nextTitle: String? = null
	var stationId: Int = 0
	var viewers: Int = 0

	@ColumnInfo(name = "favourite")
	var isFavourite: Boolean = false

	@ColumnInfo(name = "hidden")
	var isHidden: Boolean = false
	var orderIndex: Int = 0
	var description: String? = null

	override fun toString(): String {
		return "Station{id=" + id + ", html5='" + html5Identifier + "'" + ", title='" + currentTitle + "'" + ", h='" + isHidden + "'" + ", f='" + isFavourite + "'" + ", l='" + language + "'" +  ", i='" + orderIndex + "'" + "}"
	}

	/**
	 * Room loads rows through this constructor. Programme fields are kept only while
	 * currentTitleEnd is in the future. If it is null or past, description, both titles and both
	 * times stay null.
	 */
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
