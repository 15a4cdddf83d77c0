package app.core

import app.deepl.DeepLTranslator
import app.deepl.TranslateErrorContinuation
import app.requests.RequestParams
import app.util2.Success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the new client's key with a usage request, then completes the callback on Main: a Success
 * with the usage, or the request's error as a failure.
 */
suspend fun InitializationCoroutine(translator: DeepLTranslator, callback: RequestParams) {
    try {
        val usage = translator.client!!.usage
        withContext(Dispatchers.Main) {
            callback.complete(Success(usage))
        }
    } catch (e: InterruptedException) {
        Thread.currentThread().interrupt()
        withContext(Dispatchers.Main) {
            TranslateErrorContinuation(callback, translator, e, null, 0).invoke(this, null)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            TranslateErrorContinuation(callback, translator, e, null, 1).invoke(this, null)
        }
    }
}
