/*
 * Tags error details with any enum code. The base class is built with its defaults, and the
 * overridden message and throwable getters return this class's own fields, so the inherited
 * toString reads them after printing the code.
 */
package app.util2

import com.syladex.fc.domain.use_cases.google_drive.wrappers.GoogleSheetsGoogleDriveWrapper

class CodedError(
    code: Enum<*>,
    message: String? = null,
    exception: Throwable? = null
) : ErrorDetails() {
    @JvmField val errorCode: Enum<*> = code
    @JvmField val message2: String? = message
    val cause: Throwable? = exception

    /**
     * Copies the message and throwable from existing details and tags them with the given error
     * type.
     */
    constructor(errorCode: GoogleSheetsGoogleDriveWrapper.ErrorType, details: ErrorDetails) : this(
        code = errorCode,
        message = details.message,
        exception = details.throwable
    )

    override val message: String? get() = message2

    override val throwable: Throwable? get() = cause

    override fun toString(): String {
        return buildString {
            append("errorCode: $errorCode\n")
            append(super.toString())
        }
    }
}
