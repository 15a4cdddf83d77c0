package app.requests

import app.deepl.DeepLTranslator
import app.util2.Result
import app.util2.Success
import listeners.InitListener

/**
 * One initialization of a DeepL translator. complete marks the translator ready on a Success (not
 * ready on a failure) and tells the listener; only the first result counts.
 */
class RequestParams(
    @JvmField val kind: Int,
    @JvmField val translator: DeepLTranslator,
    @JvmField val listener: InitListener?,
    @JvmField var completed: Boolean
) {
    fun complete(result: Result) {
        if (completed) return
        completed = true
        translator.ready = result is Success
        DeepLTranslator.sessionValid = translator.ready
        listener?.onInitialization(result)
    }
}
