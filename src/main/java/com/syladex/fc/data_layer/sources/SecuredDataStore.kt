package com.syladex.fc.data_layer.sources

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.util2.Logger as Logging
/**
 * This is a top-level delegate, so there is one DataStore per Application for this file name.
 */
val Application.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "secured_data_store",
        corruptionHandler = ReplaceFileCorruptionHandler { ex ->
            Logging.getInstance().error("Corruption in secured_data_store", ex)
            // An unreadable file is logged and replaced with empty preferences. Stored values are
            // lost rather than the read failing.
            emptyPreferences()
        }
)
