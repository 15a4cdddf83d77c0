/*
 * Stores string secrets in a Preferences DataStore, encrypting each value with a Tink AEAD from an
 * AES-256-GCM keyset. AndroidKeysetManager keeps that keyset in shared preferences under an
 * Android Keystore master key. The keyset and its AEAD are built on first use and cached.
 * initialized() forces that build and publishes the outcome through isInitialized. Each value is
 * kept as Base64 text of ciphertext bound to its key name as associated data. If building the
 * keyset fails, the keyset preferences, the master key and every stored value are wiped, and one
 * rebuild is tried.
 */
package com.syladex.fc.data.sources

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.util2.Logger
import android.content.Context
import android.util.Base64
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.crypto.tink.Aead
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AesGcmKeyManager
import com.google.crypto.tink.config.TinkConfig
import com.google.crypto.tink.integration.android.AndroidKeysetManager
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.infrastructure.services.security.SecurityKeyService
import com.syladex.fc.infrastructure.services.security.enums.SecurityKeyLevel
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Corrupt storage is logged and replaced by empty preferences, so every saved secret is dropped
 * instead of reads failing.
 */
val Application.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "secured_data_store",
    corruptionHandler = ReplaceFileCorruptionHandler {
        Logger.getInstance().error("Corruption in secured_data_store", it)
        emptyPreferences()
    },
)

class SecuredDataStore(
    private val _application: Application,
    private val _log: Logger
) {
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

    private val _job by lazy { SupervisorJob() }
    // IO-dispatcher scope for isInitialized; the SupervisorJob keeps one failed child from
    // cancelling the others.
    private val scope by lazy { CoroutineScope(Dispatchers.IO + _job) }
    // Created on first access, with checkMasterKeyExistence run once before the alias or the level
    // is read.
    private val _securityKeyService by lazy {
        val service = SecurityKeyService(_application, _log)
        service.checkMasterKeyExistence()
        service
    }
    // Cached build result, written only under _keySetMutex; @Volatile lets the unlocked fast-path
    // read in getKeysetHandle see it.
    @Volatile
    private var _keySet: KeySet? = null
    private val _keySetMutex = Mutex()
    @Volatile
    private var _aead: Aead? = null
    // Set from the keyset manager on each build and cleared on reset; it decides whether
    // securityKeyLevel reports SOFTWARE or asks the key service.
    private var _isUsingKeystore = false
    val isInitialized = ReplayedLiveProperty<InitializationResult?>(scope, null)

    val securityKeyLevel: SecurityKeyLevel
        get() = if (!_isUsingKeystore) {
            SecurityKeyLevel.SOFTWARE
        } else {
            _securityKeyService.securityKeyLevel
        }

    suspend fun containStringKey(key: Preferences.Key<String>): Boolean {
        return containsKey(key)
    }

    // Returns null when no AEAD can be built. Any failure while reading, decoding or decrypting,
    // including an associated-data mismatch, is logged and also yields null.
    suspend fun getString(key: Preferences.Key<String>): String? {
        try {
            return getAead()?.let {
                val aad = getAadForKeyName(key.name)
                val encryptedValue = Base64.decode(getStringProperty(key), Base64.NO_WRAP)
                val output = it.decrypt(encryptedValue, aad)
                String(output)
            }
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }

        return null
    }

    // Runs on IO and registers Tink before any keyset use. With a handle, the result carries the
    // security level; without one, it carries the error message. Either way the same result is
    // pushed to isInitialized.
    suspend fun initialized(): InitializationResult = withContext(Dispatchers.IO) {
        val result = try {
            TinkConfig.register()
            val keySet = getKeysetHandle()
            keySet.keysetHandle?.let {
                InitializationResult(true, true, keySet.securityKeyLevel)
            } ?: InitializationResult(true, false, errorMessage = keySet.errorMessage)
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
            InitializationResult(true, false, errorMessage = ex.message)
        }
        isInitialized.value = result
        return@withContext result
    }

    suspend fun remove(key: Preferences.Key<String>) {
        try {
            removeStringProperty(key)
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }
    }

    // Returns without saving when no AEAD is available. For key X, the stored text is the Base64
    // form (no line wraps) of the value encrypted with the UTF-8 bytes of "prefs:X" as associated
    // data.
    suspend fun saveEncrypted(key: Preferences.Key<String>, value: String) {
        try {
            val aead = getAead() ?: return
            val aad = getAadForKeyName(key.name)
            val encryptedValue = aead.encrypt(value.toByteArray(), aad)
            val encodedValue = Base64.encodeToString(encryptedValue, Base64.NO_WRAP)
            saveStringProperty(key, encodedValue)
        } catch (ex: Exception) {
            _log.error(ex.message, ex)
        }
    }

    // First attempt loads the stored keyset, or creates one from the AES-256-GCM template,
    // protected by the master key at the service's alias; the handle is read while synchronized on
    // the manager.
    private suspend fun buildKeysetHandle(): KeySet {
        try {
            val keysetHandle = AndroidKeysetManager.Builder()
                .withSharedPref(_application, masterKeySetPreferenceName, preferenceName)
                .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
                .withMasterKeyUri("android-keystore://${_securityKeyService.getMasterKeyAlias()}")
                .build().let { manager ->
                    synchronized(manager) {
                        manager.keysetHandle
                    }.also {
                        _isUsingKeystore = manager.isUsingKeystore
                    }
                }

            // securityKeyLevel here reflects the _isUsingKeystore value just set from this
            // manager.
            return KeySet(keysetHandle = keysetHandle, securityKeyLevel = securityKeyLevel)
        } catch (ex: Exception) {
            _log.error(
                "SecuredDataStore::buildKeysetHandle, securityLevel: $securityKeyLevel, error: ${ex.message}",
                ex
            )
            // Wipes all state so the retry starts from scratch; values encrypted under the old
            // keyset could not be decrypted with a newly generated one.
            resetSecureStorage()
        }

        // Second attempt after the stored keyset and master key were wiped
        return try {
            // Runs the master-key check again after the reset deleted the key, before the alias is
            // read for the rebuild.
            _securityKeyService.checkMasterKeyExistence()
            val keysetHandle = AndroidKeysetManager.Builder()
                .withSharedPref(_application, masterKeySetPreferenceName, preferenceName)
                .withKeyTemplate(AesGcmKeyManager.aes256GcmTemplate())
                .withMasterKeyUri("android-keystore://${_securityKeyService.getMasterKeyAlias()}")
                .build()
                .let { manager ->
                    manager.keysetHandle.also {
                        _isUsingKeystore = manager.isUsingKeystore

                    }
                }
            KeySet(keysetHandle = keysetHandle, securityKeyLevel = securityKeyLevel)
        } catch (ex: Exception) {
            _log.error(
                "Failed to rebuild keyset after secure storage reset. securityLevel: $securityKeyLevel error: ${ex.message}",
                ex
            )
            // A handle-less KeySet carries only the message. getKeysetHandle caches it, so later
            // calls reuse this failure instead of rebuilding.
            KeySet(errorMessage = ex.message)
        }
    }

    // Associated data that binds each ciphertext to the name of its key
    private fun getAadForKeyName(keyName: String): ByteArray {
        // Example: key LAST_DRIVE_ACCOUNT_ID gives the UTF-8 bytes of
        // "prefs:LAST_DRIVE_ACCOUNT_ID"; a ciphertext moved to another key name fails decryption.
        val value = "prefs:$keyName"
        return value.toByteArray(Charsets.UTF_8)
    }

    private suspend fun getAead(): Aead? {
        // A null primitive is stored as well; the next call then retries through the cached
        // KeySet, which after a failed build still has no handle.
        return _aead ?: getKeysetHandle().keysetHandle?.let {
            it.getPrimitive(Aead::class.java)
        }.also {
            _aead = it
        }
    }

    private suspend fun getKeysetHandle(): KeySet {
        // Double-checked: the unlocked read skips the mutex once a KeySet is cached, and the
        // second read inside the lock stops two coroutines from both building.
        return _keySet ?: _keySetMutex.withLock {
            _keySet ?: buildKeysetHandle().also {
                _keySet = it
            }
        }
    }

    private suspend fun containsKey(key: Preferences.Key<String>): Boolean {
        // Takes one snapshot of the DataStore and checks presence without decrypting.
        return _application.dataStore.data.map { it.contains(key) }.first()
    }

    private suspend fun getStringProperty(key: Preferences.Key<String>): String? {
        return _application.dataStore.data.map { it[key] }.first()
    }

    private suspend fun removeAllProperties() {
        _application.dataStore.edit { it.clear() }
    }

    private suspend fun removeStringProperty(key: Preferences.Key<String>) {
        _application.dataStore.edit { it.remove(key) }
    }

    private suspend fun saveStringProperty(key: Preferences.Key<String>, value: String) {
        _application.dataStore.edit { it[key] = value }
    }

    // Clears the keyset preference file, deletes the master key and empties the DataStore, in that
    // order. A step that throws is logged and the remaining steps are skipped.
    private suspend fun resetSecureStorage() {
        try {
            _application.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
                .edit().clear().commit()

            _securityKeyService.deleteMasterKey()
            removeAllProperties()

            // Back to SOFTWARE until a rebuild sets the flag again.
            _isUsingKeystore = false
        } catch (ex: Exception) {
            _log.error("Failed to reset secure storage: ${ex.message}", ex)
        }
    }

    // Holds either a handle with its level, or no handle with level NONE and an optional error
    // message.
    data class KeySet(
        val keysetHandle: KeysetHandle? = null,
        val securityKeyLevel: SecurityKeyLevel = SecurityKeyLevel.NONE,
        val errorMessage: String? = null
    )
}
