package app.util2

import com.syladex.fc.domain.use_cases.google_drive.wrappers.GoogleSheetsGoogleDriveWrapper

class CodedError(
    @JvmField val errorCode: Enum<*>,
    private val message2: String? = null,
    private val cause: Throwable? = null
) : ErrorDetails() {

    /**
     * Copies only the message and throwable from details.
     */
    constructor(errorCode: GoogleSheetsGoogleDriveWrapper.ErrorType, details: ErrorDetails) : this(
        errorCode = errorCode,
        message2 = details.message,
        cause = details.throwable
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
