/*
 * Reads the character count and limit from the client; a missing client, missing usage data or any
 * thrown exception becomes a FailureResult with a message.
 */
package app.deepl

import com.syladex.fc.domain.states.CharacterUsage
import app.util2.ErrorDetails
import app.util2.Result
import app.util2.FailureResult
import app.util2.Success

suspend fun FetchLimitsCoroutine(translator: DeepLTranslator): Result {
    return try {
        translator.client?.usage?.character?.let { char ->
            Success(CharacterUsage(char.count, char.limit))
        } ?: FailureResult(ErrorDetails("Character usage information is not available", null))
    } catch (e: Exception) {
        FailureResult(ErrorDetails("Cannot get DeepL limits, error: ${e.message}", e))
    }
}
