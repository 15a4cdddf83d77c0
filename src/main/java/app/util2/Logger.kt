/*
 * Every method ends in one of four Android log levels under the single tag "Logger"; the alias
 * names differ only in name. A null message is written as the text "null", because each call
 * converts it with toString. Only reportException goes beyond the local log.
 */
package app.util2

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's logger: one instance, reached as Logger, Logger.getInstance() and the like, or injected.
 * Writes to the Android log; reportException also records the exception with Crashlytics.
 */
object Logger {
    private const val TAG = "Logger"

    @JvmStatic fun getInstance(): Logger = this
    @JvmStatic fun getLogger(): Logger = this
    @JvmStatic fun instance(): Logger = this
    @JvmStatic fun get(): Logger = this

    @JvmStatic fun debug(message: String?) { Log.d(TAG, message.toString()) }

    @JvmStatic fun info(message: String?) { Log.i(TAG, message.toString()) }
    @JvmStatic fun logInfo(message: String?) = info(message)
    @JvmStatic fun logMessage(message: String?) = info(message)
    @JvmStatic fun write(message: String?) = info(message)

    /**
     * Writes at info level, not debug; a given throwable's stack trace follows the message.
     */
    @JvmStatic @JvmOverloads
    fun log(message: String?, throwable: Throwable? = null) { Log.i(TAG, message.toString(), throwable) }

    /**
     * With no arguments it logs an empty warning.
     */
    @JvmStatic @JvmOverloads
    fun warn(message: String? = "", throwable: Throwable? = null) { Log.w(TAG, message.toString(), throwable) }
    @JvmStatic @JvmOverloads
    fun warning(message: String?, throwable: Throwable? = null) = warn(message, throwable)
    /**
     * No throwable can be passed here, so no stack trace is logged.
     */
    @JvmStatic fun logWarning(message: String?) = warn(message)

    @JvmStatic @JvmOverloads
    fun error(message: String?, throwable: Throwable? = null) { Log.e(TAG, message.toString(), throwable) }
    /**
     * Logs only what ErrorDetails.toString gives, at error level, with no throwable.
     */
    @JvmStatic fun error(details: ErrorDetails) = error(details.toString())
    @JvmStatic @JvmOverloads
    fun logError(message: String?, throwable: Throwable? = null) = error(message, throwable)
    @JvmStatic fun logException(message: String?, throwable: Throwable?) = error(message, throwable)
    @JvmStatic fun exception(message: String?, throwable: Throwable?) = error(message, throwable)

    /**
     * Logs locally first; unlike the error overloads, the throwable here must not be null.
     */
    @JvmStatic fun reportException(message: String?, throwable: Throwable) {
        error(message, throwable)
        val crashlytics = FirebaseCrashlytics.getInstance()
        // A null message reaches Crashlytics as the text "null".
        crashlytics.log(message.toString())
        crashlytics.recordException(throwable)
    }
}
