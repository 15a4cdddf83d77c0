/*
 * Persists a list of WorkerObserverInfo records in a Preferences DataStore, each encoded as a JSON
 * string inside one string-set entry. load reads one snapshot of that set and decodes every
 * string, while save encodes the whole list and replaces the stored set in a single edit. A
 * corrupt store file is logged and replaced with empty preferences, so a later load returns an
 * empty list.
 */
package com.syladex.fc.infrastructure.preferences

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.util2.Logger
class WorkerObserversPreferences(
    context: Context,
) {
    /**
     * Only the application context is kept, so this object does not hold on to a shorter-lived
     * context passed in.
     */
    private val _context = context.applicationContext
    companion object {
        // Each observer is stored as a JSON string in this set
        private val WORKERS = stringSetPreferencesKey("workers")
        /**
         * Declared in the companion so that every instance shares one DataStore for this file
         * name.
         */
        private val Context.dataStore by preferencesDataStore(
            "worker_observers_preferences",
            corruptionHandler = ReplaceFileCorruptionHandler(Companion::handleCorruption)
        )

        /**
         * Returning empty preferences drops all stored observers instead of failing the read.
         */
        private fun handleCorruption(ex: CorruptionException): Preferences {
            Logger.get().error("Corruption in worker_observers_preferences", ex)
            return emptyPreferences()
        }
    }

    // Flow of the stored JSON strings, empty when nothing is stored
    private val userPreferencesFlow: Flow<Set<String>> =
        _context.dataStore.data
            .map { prefs -> prefs[WORKERS] ?: emptySet()}

    private suspend fun getRawData(): Set<String> =
        userPreferencesFlow.firstOrNull() ?: emptySet()

    private suspend fun saveRawData(item: Set<String>) {
        _context.dataStore.edit { prefs ->
            prefs[WORKERS] = item
        }
    }

    /**
     * A single malformed string makes decoding throw, so the whole load fails.
     */
    suspend fun load(): List<WorkerObserverInfo> =
        getRawData().map { eachItem -> Json.decodeFromString<WorkerObserverInfo>(eachItem)}

    /**
     * Items that encode to the same JSON collapse into one entry in the set.
     */
    suspend fun save(workers: List<WorkerObserverInfo>) {
        workers.map { eachWorker ->
            Json.encodeToString(eachWorker)
        }.toSet().also { saveRawData(it) }
    }
}
