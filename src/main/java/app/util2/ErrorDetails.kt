package app.util2

open class ErrorDetails(
    private val message: String? = null,
    private val throwable: Throwable? = null,
) {
    private val stackTraceLines: ArrayList<String>? =
        getThrowable()?.stackTrace?.let { stackTrace ->
            ArrayList<String>(stackTrace.size).apply {
                for (e in stackTrace) {
                    add(e.toString())
                }
            }
        }

    /**
     * The getters are open, and toString reads them rather than the fields, so subclasses can
     * supply their own values.
     */
    open fun getMessage(): String? = message

    open fun getThrowable(): Throwable? = throwable

    override fun toString(): String =
        StringBuilder()
            .apply {
                getMessage()?.let {
                    append("Message: $it\n")
                }
                getThrowable()?.let { exc ->
                    append("Exception: ${exc::class.qualifiedName}\n")
                    append("Exception message: ${exc.message}\n")
                    // Only the first level of cause is printed.
                    exc.cause?.let { cause ->
                        append("Cause: ${cause::class.qualifiedName}\n")
                        append("Cause message: ${cause.message}\n")
                    }
                    append("Stacktrace:\n")
                    stackTraceLines?.forEach {
                        append("  at $it\n")
                    }
                }
            }.toString()
}
