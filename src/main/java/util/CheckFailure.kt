package util

import app.util2.ErrorDetails
import com.syladex.fc.services.age_restriction.AgeSignalsFailure

/**
 * A failed age signals check: the failure's status and user action, with the message and cause.
 */
class CheckFailure(
    val failure: AgeSignalsFailure,
    message: String?,
    val cause: Throwable?,
) : ErrorDetails(message, cause)
