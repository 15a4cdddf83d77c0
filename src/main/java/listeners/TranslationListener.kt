package listeners

import app.util2.Result

/**
 * Gets a translator's answer: a Success with a LookupResponse, or a FailureResult with a CodedError.
 */
interface TranslationListener {
    fun onTranslation(result: Result)
}
