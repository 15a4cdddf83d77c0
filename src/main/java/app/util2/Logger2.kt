package app.util2

import android.util.Log

/**
 * The app's logger: one instance, reached as Logger2, Logger3.getInstance() and the like, or injected.
 * Writes to the Android log.
 */
object Logger2 {
    private const val TAG = "Logger"

    @JvmStatic fun getInstance(): Logger2 = this
    @JvmStatic fun getLogger(): Logger2 = this
    @JvmStatic fun instance(): Logger2 = this
    @JvmStatic fun get(): Logger2 = this

    @JvmStatic fun debug(message: String?) { Log.d(TAG, message.toString()) }

    @JvmStatic fun info(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun logInfo(message: String?) = info(message)
    @JvmStatic fun logMessage(message: String?) = info(message)
    @JvmStatic fun write(message: String?) = info(message)

    @JvmStatic @JvmOverloads
    fun log(message: String?, t: Throwable? = null) { Log.i(TAG, message.toString(), t) }

    @JvmStatic @JvmOverloads
    fun warn(message: String? = "", t: Throwable? = null) { Log.w(TAG, message.toString(), t) }
    @JvmStatic fun warning(message: String?) = warn(message)
    @JvmStatic fun logWarning(message: String?) = warn(message)

    @JvmStatic @JvmOverloads
    fun error(message: String?, t: Throwable? = null) { Log.e(TAG, message.toString(), t) }
    @JvmStatic fun error(details: ErrorDetails) = error(details.toString())
    @JvmStatic @JvmOverloads
    fun logError(message: String?, t: Throwable? = null) = error(message, t)
    @JvmStatic fun logException(message: String?, t: Throwable?) = error(message, t)
    @JvmStatic fun exception(message: String?, t: Throwable?) = error(message, t)
}
