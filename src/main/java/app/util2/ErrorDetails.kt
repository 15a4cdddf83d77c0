/*
 * Holds an optional message and throwable and renders them as readable text. toString prints only
 * the parts that are present, one level of cause, and the throwable's stack trace, whose lines are
 * built lazily.
 */
package app.util2

open class ErrorDetails(
    open val message: String? = null,
    open val throwable: Throwable? = null,
) {
    /**
     * Built once on first use from the overridable throwable getter, so a subclass's value is
     * used. The list is null when there is no throwable.
     */
    private val stackTraceLines: ArrayList<String>? by lazy {
        throwable?.stackTrace?.let { stackTrace ->
            ArrayList<String>(stackTrace.size).apply {
                for (e in stackTrace) {
                    add(e.toString())
                }
            }
        }
    }

    /**
     * The properties are open, and toString reads them, so subclasses can supply their own values.
     */
    override fun toString(): String =
        StringBuilder()
            .apply {
                message?.let {
                    append("Message: $it\n")
                }
                throwable?.let { exc ->
                    append("Exception: ${exc::class.qualifiedName}\n")
                    append("Exception message: ${exc.message}\n")
                    // Only the direct cause's type and message are printed, not deeper causes or
                    // the cause's own stack.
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
