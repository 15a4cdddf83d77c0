package app.core

import app.util2.Result
import listeners.TranslationListener

/**
 * Hands a finished translation result to its listener.
 */
fun TranslateRunnableWith(listener: TranslationListener, result: Result) {
    listener.onTranslation(result)
}
