/*
 * Wraps an ApiKeysRepository for the DeepL and Yandex translation keys. Reads, existence checks
 * and the storage check go straight to the repository, while writes run in a coroutine on the
 * state's scope. The two LiveProperty fields never hold the keys themselves. Each gets a fresh
 * generated string once the repository's isInitialized emits, and again after each key is written,
 * so a new value only marks that the stored key may have changed.
 */
package com.syladex.fc.domain.states

import app.util2.Logger
import com.syladex.fc.app.base.BaseStates
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.data.repositories.ApiKeysRepository
import com.syladex.fc.infrastructure.services.security.enums.SecurityLevel
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

class ApiKeysGlobalState internal constructor(
    apiKeysRepository: ApiKeysRepository,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
): BaseStates(parentCoroutineScope) {

    private val _apiKeysRepository = apiKeysRepository

    /**
     * Starts empty. After initialization or a write it holds a generated marker, not the key.
     */
    val yandexApiKey = LiveProperty(scope,"")
    val deepLApiKey = LiveProperty(scope,"")

    /**
     * Read from the repository on every access, not cached here.
     */
    val securityLevel: SecurityLevel get() = _apiKeysRepository.getSecurityLevel()

    suspend fun getDeepLApiKey(): String? {
        return _apiKeysRepository.getDeepLApiKey()
    }

    suspend fun getYandexApiKey(): String? {
        return _apiKeysRepository.getYandexApiKey()
    }

    suspend fun isDeepLApiKeyExist(): Boolean {
        return _apiKeysRepository.isDeepLApiKeyExist()
    }

    suspend fun isYandexApiKeyExist(): Boolean {
        return _apiKeysRepository.isYandexApiKeyExist()
    }

    fun isSecureStorageAvailable(): Boolean {
        return _apiKeysRepository.isSecureStorageAvailable()
    }

    override fun onCreateHolder() {
        super.onCreateHolder()
        // The emitted result is only logged, and both markers are refreshed whatever it is, even
        // null.
        subscribe(_apiKeysRepository.isInitialized) { result: InitializationResult? ->
            _log.write("===> _apiKeysRepository.isReady: we are ready = $result")
            yandexApiKey.value = getRandomString()
            deepLApiKey.value = getRandomString()
        }
    }

    fun setDeepLApiKey(deepLKey: String) {
        scope.launch {
            // The marker is refreshed only after this write returns, so a new value follows the
            // stored key.
            _apiKeysRepository.setDeepLApiKey(deepLKey)
            deepLApiKey.value = getRandomString()
        }
    }

    fun setYandexApiKey(yandexKey: String) {
        scope.launch {
            _apiKeysRepository.setYandexApiKey(yandexKey)
            yandexApiKey.value = getRandomString()
        }
    }

    // Builds a unique value from the current time and a UUID fragment
    private fun getRandomString() : String {
        // Gives the shape "<nanoTime in base 36>-<8 UUID characters>".
        var r = System.nanoTime().toString(36)
        // The first 8 characters of a UUID string are hex digits that come before its first dash.
        val p = UUID.randomUUID().toString().substring(0, 8)
        r = "$r-$p"
        return r
    }

}
