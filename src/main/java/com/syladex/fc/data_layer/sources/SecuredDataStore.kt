/*
 * Stores string secrets in a Preferences DataStore as Base64 text encrypted with a Tink Aead,
 * whose keyset lives in SharedPreferences and is tied to a master key alias from
 * SecurityKeyService. The keyset is built once under a mutex, either by initialized(), which also
 * publishes the outcome through isInitialized, or lazily by the first read or write. The Aead
 * derived from it is then cached for every later call. Each value is bound to its key name as
 * associated data, so it only opens under the key it was saved with. If the keyset cannot be
 * built, secure storage is wiped and one rebuild is tried.
 */
package com.syladex.fc.data_layer.sources

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.util2.Logger as Logging
import app.util2.Logger
import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.RegistryConfiguration
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.config.TinkConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.syladex.fc.data_layer.enums.SecurityKeyLevel
import com.syladex.fc.data_layer.utils.SecurityKeyService
import com.syladex.fc.data_layer.value_objects.InitializationResult
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * One DataStore per process, created on first access; if the file is corrupt the error is logged
 * and the file is replaced with empty preferences, so every stored secret is dropped rather than
 * the read failing.
 */
val Application.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "secured_data_store",
        corruptionHandler = ReplaceFileCorruptionHandler { ex ->
            Logging.getInstance().error("Corruption in secured_data_store", ex)
            emptyPreferences()
        }
)

class SecuredDataStore(
    private val _application: Application,
    private val _log: Logger,
) {
    // Outcome of a keyset build: a null keysetHandle marks failure, and errorMessage then holds
    // the reason from the retry attempt.
    data class KeySet(
        val keysetHandle: KeysetHandle? = null,
        val securityKeyLevel: SecurityKeyLevel = SecurityKeyLevel.NONE,
        val errorMessage: String? = null,
    )

    companion object {
        val YANDEX_DICTIONARY_API_KEY: Preferences.Key<String> = stringPreferencesKey("YANDEX_DICTIONARY_API_KEY")
        val DEEPL_TRANSLATOR_API_KEY: Preferences.Key<String> = stringPreferencesKey("DEEPL_TRANSLATOR_API_KEY")
        val LAST_DRIVE_ACCOUNT_EMAIL: Preferences.Key<String> = stringPreferencesKey("LAST_DRIVE_ACCOUNT_EMAIL")
        val LAST_DRIVE_ACCOUNT_ID: Preferences.Key<String> = stringPreferencesKey("LAST_DRIVE_ACCOUNT_ID")
        val LAST_GOOGLE_SHEET_ACCOUNT_EMAIL: Preferences.Key<String> = stringPreferencesKey("LAST_GOOGLE_SHEET_ACCOUNT_EMAIL")
        val LAST_GOOGLE_SHEET_ACCOUNT_ID: Preferences.Key<String> = stringPreferencesKey("LAST_GOOGLE_SHEET_ACCOUNT_ID")
        private const val preferenceName = "encryption_keyset"
        private const val masterKeySetPreferenceName = "master_keyset"
    }

    // The cached Aead and KeySet are volatile so a value written on one IO thread is seen by
    // coroutines on other threads before they take the mutex.
    @Volatile
    private var _aead: Aead? = null
    @Volatile
    private var _keySet: KeySet? = null
    private val _keySetMutex = Mutex()
    // Set from the keyset manager after each successful build and cleared by resetSecureStorage;
    // getSecurityKeyLevel reports SOFTWARE while it is false.
    private var _isUsingKeystore: Boolean = false

    private val _job: Job by lazy {
        Job()
    }
    private val scope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.IO + _job)
    }

    // Created on first use, which also runs checkMasterKeyExistence once; any later check after a
    // reset has to be called explicitly.
    private val _securityKeyService: SecurityKeyService by lazy {
        SecurityKeyService(_application, _log).also { service ->
            service.checkMasterKeyExistence()
        }
    }

    val isInitialized: ReplayedLiveProperty<InitializationResult> =
        ReplayedLiveProperty<InitializationResult>(scope, null)

    // Tries the build, and on any exception logs, wipes the keyset preferences, master key and all
    // DataStore entries, then tries exactly once more; a second failure returns a KeySet with only
    // errorMessage set instead of throwing.
    private suspend fun buildKeysetHandle(): KeySet {
        // Try to build with current master key
        try {
            val builder =
                AndroidKeysetManager.Builder()
                    .n(_application, masterKeySetPreferenceName, preferenceName)
                    .l(AesGcmKeyManager.c())
                    .m("android-keystore://${_securityKeyService.getMasterKeyAlias()}")
            val manager = builder.f()
            val handle = manager.e()
            _isUsingKeystore = manager.g()
            return KeySet(handle, getSecurityKeyLevel())
        } catch (e: Exception) {
            _log.error(
                message = "SecuredDataStore::buildKeysetHandle, securityLevel: ${getSecurityKeyLevel()}, error: ${e.message}",
                throwable = e,
            )
        }

        // If building failed - reset and retry once
        resetSecureStorage()
        try {
            // Needed because the lazy service ran this check only once, before resetSecureStorage
            // deleted the master key.
            _securityKeyService.checkMasterKeyExistence()
            val builder =
                AndroidKeysetManager.Builder()
                    .n(_application, masterKeySetPreferenceName, preferenceName)
                    .l(AesGcmKeyManager.c())
                    .m("android-keystore://${_securityKeyService.getMasterKeyAlias()}")
            val manager = builder.f()

            val handle = manager.e()
            _isUsingKeystore = manager.g()
            return KeySet(handle, getSecurityKeyLevel())
        } catch (e: Exception) {
            _log.error(
                message = "Failed to rebuild keyset after secure storage reset. securityLevel: ${getSecurityKeyLevel()} error: ${e.message}",
                throwable = e,
            )
            return KeySet(errorMessage = e.message)
        }
    }

    private suspend fun containsKey(key: Preferences.Key<*>): Boolean {
        val preferences: Flow<Preferences> = _application.dataStore.data
        return preferences
            .map { prefs ->
                prefs.contains(key)
            }.first()
    }

    // For key DEEPL_TRANSLATOR_API_KEY this gives the UTF-8 bytes of
    // "prefs:DEEPL_TRANSLATOR_API_KEY"; saving and reading must use the same key name for the
    // associated data to match.
    private fun getAadForKeyName(keyName: String) = ("prefs:$keyName").toByteArray()

    // A null handle stores and returns null, and because the failed KeySet stays cached, every
    // later call also returns null without rebuilding.
    private suspend fun getAead(): Aead? {
        _aead?.let { return it }
        val aead = getKeysetHandle().keysetHandle?.x(RegistryConfiguration.a(), Aead::class.java)
        _aead = aead
        return aead
    }

    // Double-checked: the lock-free read serves the cached value, and the second read under the
    // mutex stops two callers from both building; a failed KeySet is cached too, so no later retry
    // happens.
    private suspend fun getKeysetHandle(): KeySet = _keySet ?: _keySetMutex.withLock {
        _keySet ?: run {
            val keySet = buildKeysetHandle()
            _keySet = keySet
            keySet
        }
    }

    private suspend fun getStringProperty(key: Preferences.Key<String>): String? {
        // first() takes only the current snapshot of the data flow; a missing key gives null.
        val preferences: Flow<Preferences> = _application.dataStore.data
        return preferences
            .map { prefs ->
                prefs[key]
            }.first()
    }

    private suspend fun removeAllProperties() {
        _application.dataStore.edit { prefs ->
            prefs.clear()
        }
    }

    private suspend fun removeStringProperty(key: Preferences.Key<String>) {
        _application.dataStore.edit { prefs ->
            prefs.remove(key)
        }
    }

    // Clears the keyset SharedPreferences, deletes the master key, empties the DataStore and
    // clears the keystore flag in that order; errors are logged and swallowed so the retry in
    // buildKeysetHandle still runs.
    private suspend fun resetSecureStorage() {
        try {
            val preferences = _application.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
            preferences.edit().clear().commit()
            _securityKeyService.deleteMasterKey()
            removeAllProperties()
            _isUsingKeystore = false
        } catch (e: Exception) {
            _log.error("Failed to reset secure storage: ${e.message}", e)
        }
    }

    private suspend fun saveStringProperty(
        key: Preferences.Key<String>,
        value: String,
    ) {
        _application.dataStore.edit { prefs ->
            prefs[key] = value
        }
    }

    suspend fun containStringKey(key: Preferences.Key<String>) = containsKey(key)

    // Also SOFTWARE before any keyset has been built, since the flag starts false.
    fun getSecurityKeyLevel(): SecurityKeyLevel {
        if (!_isUsingKeystore) {
            return SecurityKeyLevel.SOFTWARE
        }
        return _securityKeyService.getSecurityKeyLevel()
    }

    // Returns null when no Aead is available or when any step of reading, decoding or opening the
    // value throws; the error is logged and not passed on.
    suspend fun getString(key: Preferences.Key<String>): String? {
        return try {
            val aead = getAead() ?: return null
            val aad = getAadForKeyName(key.name)

            val raw = getStringProperty(key)
            val decodedBytes = Base64.decode(raw, Base64.NO_WRAP)
            val plainBytes = aead.b(decodedBytes, aad)
            String(plainBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            _log.error(e.message, e)
            null
        }
    }

    // Runs on the IO dispatcher; every branch passes true as the first InitializationResult
    // argument and true as the second only when a keyset handle was built, and the same value is
    // both published to isInitialized and returned.
    suspend fun initialized(): InitializationResult =
        withContext(Dispatchers.IO) {
            val value =
                try {
                    TinkConfig.b()
                    val key = getKeysetHandle()
                    if (key.keysetHandle != null) {
                        InitializationResult(true, true, key.securityKeyLevel)
                    } else {
                        InitializationResult(true, false, errorMessage = key.errorMessage)
                    }
                } catch (e: Exception) {
                    _log.error(e.message, e)
                    InitializationResult(true, false, errorMessage = e.message)
                }
            isInitialized.setValue(value)
            value
        }

    suspend fun remove(key: Preferences.Key<String>) {
        try {
            removeStringProperty(key)
        } catch (e: Exception) {
            _log.error(e.message, e)
        }
    }

    suspend fun saveEncrypted(
        key: Preferences.Key<String>,
        value: String,
    ) {
        try {
            // Without an Aead the call returns silently and nothing is stored.
            val aead = getAead() ?: return

            val aad = getAadForKeyName(key.name)
            val ciphertext = aead.a(value.toByteArray(Charsets.UTF_8), aad)

            // Store only ciphertext in DataStore (never plaintext)
            val encodedValue = Base64.encodeToString(ciphertext, Base64.NO_WRAP)
            saveStringProperty(key, encodedValue)
        } catch (e: Exception) {
            _log.error(e.message, e)
        }
    }
}
