/*
 * Stores the DeepL and Yandex API keys. They go to an encrypted secured store when that store
 * reports it is secured, and to plain preferences otherwise. Every suspend operation first calls
 * isRepositoryReady, which waits for the first non-null initialization result that onInit copies
 * from the secured store. Reading a key in secured mode moves any copy left in preferences into
 * the secured store. getSecurityLevel is not suspending and reads only the last result that
 * isRepositoryReady recorded.
 */
package com.syladex.fc.data.repositories

import app.util2.Logger
import app.util2.currentTimeMillis
import com.syladex.fc.app.base.BaseRepository
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.data.sources.SecuredDataStore
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.infrastructure.services.security.enums.SecurityKeyLevel
import com.syladex.fc.infrastructure.services.security.enums.SecurityLevel
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ApiKeysRepository constructor(preferences: PreferenceParams,
                                    securedDataStore: SecuredDataStore,
                                    log: Logger,
                                    parentCoroutineScope: CoroutineScope,):BaseRepository(parentCoroutineScope) {
    private val _preferences = preferences
    private val _securedDataStore = securedDataStore
    private val _log = log
    /**
     * Null means the secured store has not reported yet; isRepositoryReady suspends until onInit
     * sets a non-null result here.
     */
    internal val isSecuredDataStoreReady = ReplayedLiveProperty<InitializationResult?>(scope, null)
    /**
     * Last result seen by isRepositoryReady; getSecurityLevel and isSecureStorageAvailable read it
     * synchronously, so they answer UNAVAILABLE while it is still null.
     */
    val isInitialized = ReplayedLiveProperty<InitializationResult?>(scope, null)

    /**
     * Null tells an absent parameter apart from a stored empty string, which callers handle
     * differently.
     */
    private val preferenceDeepLApiKey: String?
        get() = if (_preferences.isParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY))
            _preferences.getParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, "")
        else
            null

    private val preferenceYandexApiKey: String?
        get() = if (_preferences.isParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY))
            _preferences.getParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, "")
        else
            null

    /**
     * Returns the cached result at once if present; otherwise suspends on the flow until a
     * non-null value arrives, so callers wait for as long as the secured store never reports.
     */
    internal suspend fun isRepositoryReady(): InitializationResult {
        val result = isSecuredDataStoreReady.value
            ?: (isSecuredDataStoreReady.flow.first { it != null })
            ?: InitializationResult()

        // Publishing here keeps isInitialized in step with every readiness check, including the
        // one triggered from onInit.
        isInitialized.value = result
        _log.info("===> isRepositoryReady: $result")
        return result
    }

    private fun setPreferenceDeepLApiKey(deepLApiKey: String) {
        _preferences.setParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, deepLApiKey)
    }

    private fun setPreferenceYandexApiKey(yandexApiKey: String) {
        _preferences.setParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, yandexApiKey)
    }

    suspend fun getDeepLApiKey(): String? {
        val isReady = isRepositoryReady()
        // Not secured: the preference value is returned as is, null when absent, with no
        // migration.
        if (!isReady.isSecured) return preferenceDeepLApiKey

        // Moves a key kept in plain preferences into the secured store
        if (!_securedDataStore.containStringKey(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)) {
            val deepLApiKey = preferenceDeepLApiKey
            // Example: a stored preference "" reaches setDeepLApiKey(""), which removes the key
            // instead of saving it, and "" is still returned to the caller.
            deepLApiKey?.let {
                setDeepLApiKey(deepLApiKey)
                _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
            }

            return deepLApiKey
        }

        // An empty string in the secured store is reported as null, the same as a missing key.
        val source = _securedDataStore.getString(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
        source?.let {
            if (source.isEmpty())
                return null
        }

        return source
    }

    /**
     * Only a result that is both initialized and secured can rank above UNAVAILABLE: SOFTWARE maps
     * to SECURE, TEE and STRONGBOX map to HIGHLY_SECURE, and any other key level maps to
     * UNAVAILABLE.
     */
    fun getSecurityLevel(): SecurityLevel =
        isInitialized.value?.let { isInitialized ->
            if (isInitialized.isInitialized && isInitialized.isSecured) {
                when(isInitialized.securityLevel) {
                    SecurityKeyLevel.SOFTWARE -> SecurityLevel.SECURE
                    SecurityKeyLevel.TEE -> SecurityLevel.HIGHLY_SECURE
                    SecurityKeyLevel.STRONGBOX ->  SecurityLevel.HIGHLY_SECURE
                    else -> SecurityLevel.UNAVAILABLE
                }
            } else SecurityLevel.UNAVAILABLE
        } ?: SecurityLevel.UNAVAILABLE

    /**
     * Same flow as getDeepLApiKey, applied to the Yandex key.
     */
    suspend fun getYandexApiKey(): String? {
        val isReady = isRepositoryReady()
        if (!isReady.isSecured) return preferenceYandexApiKey

        // Moves a key kept in plain preferences into the secured store
        if (!_securedDataStore.containStringKey(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)) {
            val yandexApiKey = preferenceYandexApiKey
            yandexApiKey?.let {
                setYandexApiKey(yandexApiKey)
                _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
            }

            return yandexApiKey
        }

        val source = _securedDataStore.getString(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
        source?.let {
            if (source.isEmpty())
                return null
        }

        return source
    }

    /**
     * In plain mode an empty stored value counts as missing; in secured mode only the key's
     * presence is checked.
     */
    suspend fun isDeepLApiKeyExist(): Boolean {
        val isReady = isRepositoryReady()
        if (!isReady.isSecured) {
            val apiKey = preferenceDeepLApiKey
            return apiKey?.let { apiKey.isNotEmpty() } ?: false
        }
        return _securedDataStore.containStringKey(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
    }

    fun isSecureStorageAvailable(): Boolean =
        when(getSecurityLevel()) {
            SecurityLevel.HIGHLY_SECURE, SecurityLevel.SECURE -> true
            SecurityLevel.UNAVAILABLE -> false
        }

    suspend fun isYandexApiKeyExist(): Boolean {
        val isReady = isRepositoryReady()
        if (!isReady.isSecured) {
            val apiKey = preferenceYandexApiKey
            return apiKey?.let { apiKey.isNotEmpty() } ?: false
        }

        return _securedDataStore.containStringKey(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
    }

    /**
     * The subscription is registered before initialization is launched; each published result
     * feeds isSecuredDataStoreReady and refreshes isInitialized.
     */
    override fun onInit() {
        super.onInit()
        subscribe(_securedDataStore.isInitialized) { result ->
            scope.launch {
                // Setting this value releases any isRepositoryReady call suspended on the flow.
                isSecuredDataStoreReady.value = result
                isRepositoryReady()
            }
        }

        scope.launch {
            val startTime = currentTimeMillis()
            // The returned result is only logged; readiness reaches this class through the
            // subscription above.
            val initResult = _securedDataStore.initialized()
            _log.info("===> _securedDataStore inited: ${initResult.isInitialized}, error = ${initResult.errorMessage}, time = ${currentTimeMillis() - startTime}")
        }
    }

    /**
     * In secured mode both locations are cleared, so a preference copy that was never migrated
     * cannot come back on the next read.
     */
    suspend fun removeDeepLApiKey() {
        val isReady = isRepositoryReady()
        if (!isReady.isSecured) {
            _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
            return
        }
        _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
        _securedDataStore.remove(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
    }

    suspend fun removeYandexApiKey() {
        val isReady = isRepositoryReady()
        if (!isReady.isSecured) {
            _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
            return
        }
        _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
        _securedDataStore.remove(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
    }

    /**
     * An empty key is treated as a delete request: setDeepLApiKey("") calls removeDeepLApiKey
     * before the readiness check is reached.
     */
    suspend fun setDeepLApiKey(deepLApiKey: String) {
        if (deepLApiKey.length <= 0) {
            removeDeepLApiKey()
            return
        }

        val isReady = isRepositoryReady()
        if (!isReady.isSecured) {
            setPreferenceDeepLApiKey(deepLApiKey)
            return
        }
        _securedDataStore.saveEncrypted(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY, deepLApiKey)
    }

    /**
     * Mirrors setDeepLApiKey: an empty value deletes the key, and otherwise the store is chosen by
     * the secured flag.
     */
    suspend fun setYandexApiKey(yandexApiKey: String) {
        if (yandexApiKey.length <= 0) {
            removeYandexApiKey()
            return
        }

        val isSecured = isRepositoryReady()
        if (!isSecured.isSecured) {
            setPreferenceYandexApiKey(yandexApiKey)
            return
        }
        _securedDataStore.saveEncrypted(SecuredDataStore.YANDEX_DICTIONARY_API_KEY, yandexApiKey)
    }
}
