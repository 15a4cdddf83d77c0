/*
 * Performs one translation: it resolves service codes for both languages, calls the client, times
 * the call and builds a LookupResponse. Every outcome, success or failure, reaches the listener on
 * the main dispatcher.
 */
package app.deepl

import app.core.TranslateRunnableWith
import com.syladex.core.languages.LanguageType
import listeners.TranslationListener
import app.util2.currentTimeMillis
import com.deepl.api.AuthorizationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TranslateCoroutine(
    translator: DeepLTranslator,
    srcLang: LanguageType, dstLang: LanguageType, text: String,
    listener: TranslationListener
) {
    try {
        // The measured duration covers the code lookups as well as the service call.
        val now = currentTimeMillis()
        val src = DeepLTranslator.findSourceCode(translator, srcLang)
        val dst = DeepLTranslator.findTargetCode(translator, dstLang)
        // If either language has no service code, no request is sent and a language error goes to
        // the listener.
        if (src != null && dst != null) {
            val result = translator.client!!.translateText(text, src, dst)
            val duration = currentTimeMillis() - now
            val response = DeepLTranslator.buildResult(translator, text, srcLang, dstLang, result, duration)
            withContext(Dispatchers.Main) {
                TranslateRunnableWith(listener, response)
            }
            return
        } else {
            withContext(Dispatchers.Main) {
                LanguageErrorContinuation(listener, translator, null, 0).invoke(this, null)
            }
        }
    } catch (e: InterruptedException) {
        // Restores the interrupt flag, which was cleared when the exception was thrown.
        Thread.currentThread().interrupt()
        withContext(Dispatchers.Main) {
            TranslateErrorContinuation(listener, translator, e, null, 2).invoke(this, null)
        }
    } catch (e: Exception) {
        // A rejected key leaves the translator uninitialized
        if (e is AuthorizationException) translator.ready = false
        withContext(Dispatchers.Main) {
            TranslateErrorContinuation(listener, translator, e, null, 3).invoke(this, null)
        }
    }
}
