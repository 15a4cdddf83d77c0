package listeners

import app.util2.Result

/**
 * Gets the outcome of a translator's initialization with a key.
 */
interface InitListener {
    fun onInitialization(result: Result)
}
