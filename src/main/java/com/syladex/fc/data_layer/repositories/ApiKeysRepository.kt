/*
 * Keeps the DeepL and Yandex API keys either in plain preferences or in an encrypted data store,
 * depending on whether that store reports itself secured. onInit starts the secure stores and
 * subscribes to their readiness. Every public call first suspends in isRepositoryReady until
 * readiness is known, then uses the encrypted store when secured and plain preferences otherwise.
 * Installs below the DeepL-fixes version that have not yet run the check also wait on and read an
 * older secured preferences source. secureChecking moves keys from the plain and older stores into
 * the encrypted one and records that it ran.
 */
package com.syladex.fc.data_layer.repositories

import app.util2.Logger
import U2.TimeProvider
import com.syladex.fc.data_layer.sources.SecuredDataStore
import com.syladex.fc.data_layer.sources.SecuredPreferencesSource
import com.syladex.fc.data_layer.value_objects.InitializationResult
import com.syladex.fc.mvp.base.BaseRepository
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.ReplayedLiveProperty
import com.syladex.fc.preferences.PreferenceParams
import com.syladex.fc.updates.enums.AppVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ApiKeysRepository(
    private val _preferences: PreferenceParams,
    private val _securedPreferencesSource: SecuredPreferencesSource,
    private val _securedDataStore: SecuredDataStore,
    private val _appPropertiesRepository: AppPropertiesRepository,
    private val log: Logger,
    parentCoroutineScope: CoroutineScope,
    disposableFactory: ClosableDisposablesFactory = ClosableDisposables.factory,
) : BaseRepository(
    parentCoroutineScope = parentCoroutineScope,
    disposableFactory = disposableFactory,
) {
    /**
     * Computed once on first access and then fixed for this instance, so the flag written by
     * secureChecking only affects a later instance.
     */
    val stillUseOldEncryptionProperty: Boolean by lazy { secureCheckingShouldBeRun() }

    /**
     * Null means the older source has not reported yet.
     */
    private val isOldSecuredPreferencesReady: ReplayedLiveProperty<InitializationResult?> = ReplayedLiveProperty(_scope, null) // check if you need old encription checking
    private val isSecuredDataStoreReady: ReplayedLiveProperty<InitializationResult?> = ReplayedLiveProperty(_scope, null)
    /**
     * Republished with the encrypted store's result each time isRepositoryReady runs; the older
     * source's result never reaches it.
     */
    val isInitialized: ReplayedLiveProperty<InitializationResult?> = ReplayedLiveProperty(_scope, null)

    private val preferenceDeepLApiKey: String?
        get() {
            // Null means the parameter is absent, which lets getDeepLApiKey skip migration when
            // nothing was ever stored.
            return if (_preferences.isParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)) {
                _preferences.getParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, "")
            } else null
        }

    /**
     * Same absent-means-null rule for the Yandex key.
     */
    private val preferenceYandexApiKey: String?
        get() {
            return if (_preferences.isParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)) {
                _preferences.getParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, "")
            } else null
        }

    /**
     * Suspends until the encrypted store has a non-null result, and the older source too when
     * stillUseOldEncryptionProperty is true. Only the encrypted store's result is published and
     * returned; the older one just gates the wait. Every public operation starts here, so none
     * proceeds before initialization reports.
     */
    private suspend fun isRepositoryReady(): InitializationResult {
        val isOldSecuredPreferencesResult = if (stillUseOldEncryptionProperty) isOldSecuredPreferencesReady.value ?: isOldSecuredPreferencesReady.flow.first { it != null } ?: InitializationResult() else null
        val isSecuredDataStoreResult = isSecuredDataStoreReady.value ?: isSecuredDataStoreReady.flow.first { it != null } ?: InitializationResult()
        isInitialized.value = isSecuredDataStoreResult
        log.info("===> isRepositoryReady: ${isSecuredDataStoreResult}")
        return isSecuredDataStoreResult
    }

    /**
     * Unsecured clears only the plain preference. Secured clears all three places, so
     * secureDeepLApiKey finds no leftover copy to migrate back.
     */
    suspend fun removeDeepLApiKey() {
        if (!isRepositoryReady().isSecured) {
            _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
            return
        }
        if (stillUseOldEncryptionProperty)
            _securedPreferencesSource.remove(SecuredPreferencesSource.Types.DEEPL_TRANSLATOR_API_KEY)
        _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
        _securedDataStore.remove(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
    }

    /**
     * Same removal rules as removeDeepLApiKey, for the Yandex key.
     */
    suspend fun removeYandexApiKey() {
        if (!isRepositoryReady().isSecured) {
            _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
            return
        }
        if (stillUseOldEncryptionProperty)
            _securedPreferencesSource.remove(SecuredPreferencesSource.Types.YANDEX_DICTIONARY_API_KEY)
        _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
        _securedDataStore.remove(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
    }

    private fun isSecureCheckingHasBeenRun(): Boolean {
        return _preferences.getParamBoolean(PreferenceParams.Types.SECURED_PREFERENCE_CHECKED_RUN)
    }

    /**
     * True only when the first recorded version (or the current one if none is recorded) is below
     * VERSION_CODE_FOR_DEEPL_FIXES and SECURED_PREFERENCE_CHECKED_RUN is unset. Any version code
     * at or above that id gives false whatever the flag.
     */
    private fun secureCheckingShouldBeRun(): Boolean {
        val appVersion = _appPropertiesRepository.versions.firstOrNull() ?: _appPropertiesRepository.currentVersion
        if (appVersion.versionCode < AppVersion.VERSION_CODE_FOR_DEEPL_FIXES.id) return !isSecureCheckingHasBeenRun()
        return false
    }

    suspend fun secureChecking() {
        val readiness = isRepositoryReady()
        // Nothing is migrated or cleared unless the result is secured, so an initialized but
        // unsecured store leaves the keys where they are.
        if (!readiness.isInitialized || !readiness.isSecured) return
        log.info("===> secureChecking: we are ready = $readiness")

        // Yandex is migrated before DeepL. The older source is cleared only after both have copied
        // from it, and the flag is set last, so a run that fails midway leaves it unset.
        secureYandexApiKey()
        secureDeepLApiKey()
        if (stillUseOldEncryptionProperty)
            _securedPreferencesSource.clearAll()
        _preferences.setParam(PreferenceParams.Types.SECURED_PREFERENCE_CHECKED_RUN, true)
    }

    /**
     * Copies only when the encrypted store has no entry yet. A non-blank older secured value wins
     * over a non-blank plain preference: plain "a" with older "b" saves "b", and plain "a" with a
     * blank older value saves "a". The plain and older copies are then removed whether or not
     * anything was saved, and an existing encrypted entry is never overwritten.
     */
    private suspend fun secureYandexApiKey() {
        if (!isRepositoryReady().isSecured) return
        if (!_securedDataStore.containStringKey(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)) {
            var apiKey: String? = _preferences.getParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, "")?.takeIf { it.isNotBlank() }
            if (stillUseOldEncryptionProperty) {
                apiKey = _securedPreferencesSource.getString(SecuredPreferencesSource.Types.YANDEX_DICTIONARY_API_KEY)?.takeIf { it.isNotBlank() } ?: apiKey
            }
            if (!apiKey.isNullOrBlank()) _securedDataStore.saveEncrypted(SecuredDataStore.YANDEX_DICTIONARY_API_KEY, apiKey)
        }
        log.info("===> secureYandexApiKey")
        _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
        if (stillUseOldEncryptionProperty)
            _securedPreferencesSource.remove(SecuredPreferencesSource.Types.YANDEX_DICTIONARY_API_KEY)
    }

    /**
     * Same migration and cleanup as secureYandexApiKey, for the DeepL key.
     */
    private suspend fun secureDeepLApiKey() {
        if (!isRepositoryReady().isSecured) return
        if (!_securedDataStore.containStringKey(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)) {
            var apiKey: String? = _preferences.getParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, "")?.takeIf { it.isNotBlank() }
            if (stillUseOldEncryptionProperty) {
                apiKey = _securedPreferencesSource.getString(SecuredPreferencesSource.Types.DEEPL_TRANSLATOR_API_KEY)?.takeIf { it.isNotBlank() } ?: apiKey
            }
            if (!apiKey.isNullOrBlank()) _securedDataStore.saveEncrypted(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY, apiKey)
        }
        log.info("===> secureDeepLApiKey")
        _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
        if (stillUseOldEncryptionProperty)
            _securedPreferencesSource.remove(SecuredPreferencesSource.Types.DEEPL_TRANSLATOR_API_KEY)
    }

    private fun setPreferenceDeepLApiKey(apiKey: String?) {
        _preferences.setParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY, apiKey)
    }

    private fun setPreferenceYandexApiKey(apiKey: String?) {
        _preferences.setParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY, apiKey)
    }

    /**
     * Unsecured returns the plain preference as stored. When secured with no encrypted entry, a
     * present plain value is moved over through setDeepLApiKey (which removes everything instead
     * if the value is empty) and is still returned. Otherwise the stored value comes back, with an
     * empty string mapped to null.
     */
    suspend fun getDeepLApiKey(): String? {
        if (!isRepositoryReady().isSecured) return preferenceDeepLApiKey
        if (!_securedDataStore.containStringKey(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)) {
            val preferenceApiKey = preferenceDeepLApiKey
            preferenceApiKey?.let {
                setDeepLApiKey(it)
                _preferences.removeParam(PreferenceParams.Types.DEEPL_TRANSLATOR_API_KEY)
            }
            return preferenceApiKey
        }
        val encryptApiKey = _securedDataStore.getString(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
        encryptApiKey?.let {
            return if (it.isEmpty()) null else it
        }
        return null
    }

    /**
     * Same three cases as getDeepLApiKey, for the Yandex key.
     */
    suspend fun getYandexApiKey(): String? {
        if (!isRepositoryReady().isSecured) return preferenceYandexApiKey
        if (!_securedDataStore.containStringKey(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)) {
            val preferenceApiKey = preferenceYandexApiKey
            preferenceApiKey?.let {
                setYandexApiKey(it)
                _preferences.removeParam(PreferenceParams.Types.YANDEX_DICTIONARY_API_KEY)
            }
            return preferenceApiKey
        }
        val encryptApiKey = _securedDataStore.getString(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
        encryptApiKey?.let {
            return if (it.isEmpty()) null else it
        }
        return null
    }

    /**
     * Unsecured, existence means a non-empty plain preference. Secured, it only means the
     * encrypted entry exists, whatever its value.
     */
    suspend fun isDeepLApiKeyExist(): Boolean {
        if (!isRepositoryReady().isSecured) {
            preferenceDeepLApiKey.let {
                return !(it == null || it.isEmpty())
            }
        }
        return _securedDataStore.containStringKey(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY)
    }

    /**
     * Same rules as isDeepLApiKeyExist.
     */
    suspend fun isYandexApiKeyExist(): Boolean {
        if (!isRepositoryReady().isSecured) {
            preferenceYandexApiKey.let {
                return !(it == null || it.isEmpty())
            }
        }
        return _securedDataStore.containStringKey(SecuredDataStore.YANDEX_DICTIONARY_API_KEY)
    }

    /**
     * An empty key deletes instead of saving. Any other key, even whitespace, goes to the plain
     * preference when unsecured or the encrypted store when secured, leaving the other place
     * untouched.
     */
    suspend fun setDeepLApiKey(deepLApiKey: String) {
        if (deepLApiKey.isEmpty()) {
            removeDeepLApiKey()
            return
        }

        if (!isRepositoryReady().isSecured) {
            setPreferenceDeepLApiKey(deepLApiKey)
            return
        }

        _securedDataStore.saveEncrypted(SecuredDataStore.DEEPL_TRANSLATOR_API_KEY, deepLApiKey)
    }

    /**
     * Same branching as setDeepLApiKey, for the Yandex key.
     */
    suspend fun setYandexApiKey(yandexApiKey: String) {
        if (yandexApiKey.isEmpty()) {
            removeYandexApiKey()
            return
        }

        if (!isRepositoryReady().isSecured) {
            setPreferenceYandexApiKey(yandexApiKey)
            return
        }

        _securedDataStore.saveEncrypted(SecuredDataStore.YANDEX_DICTIONARY_API_KEY, yandexApiKey)
    }

    override fun onInit() {
        super.onInit()

        // Each subscription stores a store's result and re-runs isRepositoryReady, so
        // isInitialized is republished on every report.
        subscribe(_securedPreferencesSource.isInitialized) { result ->
            _scope.launch {
                isOldSecuredPreferencesReady.value = result
                isRepositoryReady() // check it for initialization's completion
            }
        }
        subscribe(_securedDataStore.isInitialized) { result ->
            _scope.launch {
                isSecuredDataStoreReady.value = result
                isRepositoryReady() // check it for initialization's completion
            }
        }
        _scope.launch {
            // Filled in directly when the older source is not needed, so isRepositoryReady never
            // waits on it.
            if (!stillUseOldEncryptionProperty) {
                isOldSecuredPreferencesReady.value = InitializationResult(true, true)
                return@launch
            }
            val now = TimeProvider.now()
            // This launch only starts the older source and logs the elapsed time. Its readiness
            // reaches isOldSecuredPreferencesReady through the subscription above.
            val result = _securedPreferencesSource.initialize()
            log.info("===> stillUseOldEncryptionProperty initialization: ${result.isInitialized}, error = ${result.errorMessage}, time = ${TimeProvider.now() - now}")
        }
        _scope.launch {
            val now = TimeProvider.now()
            // The result arrives through the isInitialized subscription. Until it does, every
            // public call stays suspended in isRepositoryReady.
            val result = _securedDataStore.initialized()
            log.info("===> _securedDataStore inited: ${result.isInitialized}, error = ${result.errorMessage}, time = ${TimeProvider.now() - now}")
        }
    }
}
