/*
 * Persists a list of WorkerObserverInfo as a set of JSON strings under one string-set key in a
 * Preferences DataStore bound to the application context. load takes the current value of the
 * mapped data flow and decodes each string back into an object; save encodes each object and
 * replaces the stored set in a single edit. Because entries go through a Set, items that encode to
 * the same JSON are stored only once.
 */
package com.syladex.fc.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.util2.Logger
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class WorkerObserversPreferences(context: Context) {

    private val _context = context.applicationContext

    private val userPreferencesFlow = _context.dataStore.data.map { preferences ->
        preferences[WORKERS] ?: emptySet()
    }

    suspend fun load(): List<WorkerObserverInfo> {
        // A string that fails to decode throws from decodeFromString, so one bad entry makes the
        // whole load fail.
        return getRawData().map { w ->
            Json.decodeFromString(WorkerObserverInfo.serializer(), w)
        }
    }

    suspend fun save(workers: List<WorkerObserverInfo>) {

        // toSet drops duplicates, so saving two equal items and then loading returns just one.
        val rawStrings = workers.map { Json.encodeToString(WorkerObserverInfo.serializer(), it) }.toSet()

        saveRawData(rawStrings)
    }

    private suspend fun getRawData(): Set<String> {

        // Only the first emission is read, giving a one-off snapshot; a missing key gives an empty
        // set.
        return userPreferencesFlow.firstOrNull() ?: emptySet()
    }

    private suspend fun saveRawData(workers: Set<String>) {
        // Overwrites the whole set; saving an empty list stores an empty set rather than removing
        // the key.
        _context.dataStore.edit { settings ->
            settings[WORKERS] = workers
        }
    }

    companion object {

        private val WORKERS = stringSetPreferencesKey("workers")

        // A corrupted store is logged and replaced with empty preferences
        private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
            name = "worker_observers_preferences",
            corruptionHandler = ReplaceFileCorruptionHandler { ex ->
                Logger.instance().error("Corruption in worker_observers_preferences", ex)
                emptyPreferences()
            }
        )
    }
}
