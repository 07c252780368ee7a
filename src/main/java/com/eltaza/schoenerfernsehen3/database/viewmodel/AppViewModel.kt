package com.eltaza.schoenerfernsehen3.database.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.eltaza.schoenerfernsehen3.database.repository.AppRepository

class AppViewModel(
    application: Application
) : AndroidViewModel(
    application
) {
    private val appRepository: AppRepository = AppRepository.getInstance( application.applicationContext )

    /**
     * True once a newer app version was found, false when none is; null before any check.
     */
    fun newVersion(

    ): LiveData<Boolean> {
        return appRepository.newVersion
    }
}
