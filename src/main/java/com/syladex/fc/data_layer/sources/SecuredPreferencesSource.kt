/*
 * Holds two API key strings in an EncryptedSharedPreferences file protected by a MasterKey under a
 * fixed alias. initialize() builds the master key, opens the encrypted file, stores the outcome in
 * _preferenceInfo and publishes it through isInitialized. Until that succeeds, reads return null
 * or false and removals and clears do nothing, while setString only logs an error.
 */
package com.syladex.fc.data_layer.sources

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.syladex.fc.data_layer.value_objects.InitializationResult
import app.util2.Logger as AppLogger
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class SecuredPreferencesSource(
    private val _application: Application,
    private val _log: AppLogger) {
    /**
     * preference is null when setup failed; errorMessage is set only when opening the encrypted
     * file threw, not when the master key could not be built.
     */
    data class PreferenceInfo(val preference: SharedPreferences? = null, val errorMessage: String? = null)

    /**
     * tag is the entry name inside the encrypted file.
     */
    enum class Types(val tag: String, val default: Any? = null) {
        YANDEX_DICTIONARY_API_KEY("YANDEX_DICTIONARY_API_KEY", ""),
        DEEPL_TRANSLATOR_API_KEY("DEEPL_TRANSLATOR_API_KEY", "");
    }

    private val SECURITY_FILE_NAME = "syladex_secured_preferences"
    private val SECURITY_KEY_ALIAS = "syladex_security_master_key_alias"

    private val _job : Job by lazy { Job() }

    /**
     * initialize runs its work on this Main-dispatcher scope, so the master key and encrypted file
     * are created on the main thread.
     */
    private val scope : CoroutineScope by lazy { CoroutineScope(Dispatchers.Main + _job) }
    val isInitialized: ReplayedLiveProperty<InitializationResult> = ReplayedLiveProperty(scope, null)

    /**
     * Written by initialize; null beforehand.
     */
    private var _preferenceInfo: PreferenceInfo? = null

    // From API 28 a StrongBox-backed key is requested first, with a plain key as fallback.
    private fun getMasterKey(application: Application): MasterKey? {
        return try {
            // Below API 28 only the plain AES256-GCM key is built.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                MasterKey.Builder(application.applicationContext, SECURITY_KEY_ALIAS)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build()
            } else {
                try {
                    MasterKey.Builder(application.applicationContext, SECURITY_KEY_ALIAS)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .setRequestStrongBoxBacked(true)
                        .build()
                } catch (e: Exception) {
                    _log.error("SecuredPreferences::getMasterKey, cannot create master key: ${e.message}")
                    MasterKey.Builder(application.applicationContext, SECURITY_KEY_ALIAS)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()
                }
            }
        } catch (e: Exception) {
            // Any failure, including in the fallback build, ends in null, which
            // initializePreferences turns into a PreferenceInfo with no preference and no message.
            _log.error("SecuredPreferences::getMasterKey, cannot initialize SecuredPreferences: ${e.message}", e)
            return null
        }
    }

    /**
     * Returns defaultValue when the entry is missing, and null when the preferences are not
     * available.
     */
    fun getString(type: Types, defaultValue: String = ""): String? {
        return _preferenceInfo?.preference?.getString(type.tag, defaultValue)
    }

    /**
     * Three outcomes: a working file; no file and no message when the master key is null; or no
     * file with a message when opening the encrypted file throws.
     */
    private fun initializePreferences(): PreferenceInfo {
        return runCatching {
            val masterKey = getMasterKey(_application)

            if (masterKey != null) {
                val preferences = EncryptedSharedPreferences.create(
                    _application.applicationContext,
                    SECURITY_FILE_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)

                PreferenceInfo(preferences, null)
            } else {
                PreferenceInfo(null, null)
            }
        }.getOrElse { ex ->
            PreferenceInfo(null,"SecuredPreferencesSource init failed: ${ex.message}")
        }
    }

    /**
     * apply() writes in the background, so the clear may not yet be on disk when this returns.
     */
    fun clearAll() {
        _preferenceInfo?.preference?.let {
            it.edit()?.apply {
                clear()
                apply()
            }
        }
    }

    fun exists(type: Types) : Boolean {
        return _preferenceInfo?.preference?.contains(type.tag) ?: false
    }

    /**
     * Reports success only when the file opened and no error message was recorded; a missing file
     * reports failure, with a null errorMessage when the master key could not be built.
     */
    suspend fun initialize() : InitializationResult {
        return scope.async {
            val info = initializePreferences()
            _preferenceInfo = info
            val result = if (info.preference != null) {
                InitializationResult(true, info.errorMessage == null)
            } else {
                InitializationResult(true, false, errorMessage = info.errorMessage)
            }

            isInitialized.setValue(result)
            result
        }.await()
    }

    fun remove(type: Types) {
        _preferenceInfo?.preference?.let {
            it.edit()?.apply {
                remove(type.tag)
                apply()
            }
        }
    }

    /**
     * Unlike remove and clearAll, a call before successful initialization is logged rather than
     * silently ignored.
     */
    fun setString(type: Types, value: String) {
        if (_preferenceInfo?.preference != null) {
            _preferenceInfo?.preference?.let {
                it.edit()?.apply {
                    putString(type.tag, value)
                    apply()
                }
            }
        } else {
            _log.error("SecuredPreferences is not initialized during the setString call for ${type.tag}")
        }
    }
}
