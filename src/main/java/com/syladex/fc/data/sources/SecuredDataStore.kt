package com.syladex.fc.data.sources

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.util2.Logger
val Application.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "secured_data_store",
    corruptionHandler = ReplaceFileCorruptionHandler {
        Logger.getInstance().error("Corruption in secured_data_store", it)
        emptyPreferences()
    },
)
