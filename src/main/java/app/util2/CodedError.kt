package app.util2

import com.syladex.fc.domain.use_cases.google_drive.wrappers.GoogleSheetsGoogleDriveWrapper

class CodedError(
    private val errorCode: Enum<*>,
    private val message2: String? = null,
    private val cause: Throwable? = null
) : ErrorDetails() {

    /**
     * Copies only the message and throwable from details.
     */
    constructor(errorCode: GoogleSheetsGoogleDriveWrapper.ErrorType, details: ErrorDetails) : this(
        errorCode = errorCode,
        message2 = details.getMessage(),
        cause = details.getThrowable()
    )

    override fun getMessage(): String? = message2

    override fun getThrowable(): Throwable? = cause

    override fun toString(): String {
        return buildString {
            append("errorCode: $errorCode\n")
            append(super.toString())
        }
    }
}
