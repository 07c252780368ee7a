/*
 * Declares the station operations: four LiveData lists for observers, plus plain-returning
 * lookups, searches and a language list for direct calls. Writes come as vararg entity insert,
 * update and delete, plus update overloads that set favourite and hidden, or orderIndex, on the
 * row with a given html5Identifier.
 */
package com.eltaza.schoenerfernsehen3.database.dao

import androidx.lifecycle.LiveData

import com.eltaza.schoenerfernsehen3.database.entity.Station

/**
 * Data access for the Station table. The SQL of each method lives in StationDao_Impl.
 */
interface StationDao {
    fun getLanguages(): List<String>

    fun list(): LiveData<List<Station>>

    fun listNeutral(): LiveData<List<Station>>

    fun listFavourite(): LiveData<List<Station>>

    fun listHidden(): LiveData<List<Station>>

    fun listAllNow(): List<Station>

    fun searchNow(searchString: String): List<Station>

    fun getStationById(stationId: Int): Station?

    fun getStationById(stationId: String): Station?

    fun getStationLikeId(predictedName: String): Station?

    fun insert(vararg stations: Station)

    fun update(vararg stations: Station)

    fun delete(vararg stations: Station)

    fun update(favourite: Boolean, hidden: Boolean, html5Identifier: String)

    fun update(orderIndex: Int, html5Identifier: String)

    fun updateToDefaults()

    fun deleteOldDuplicates()
}
