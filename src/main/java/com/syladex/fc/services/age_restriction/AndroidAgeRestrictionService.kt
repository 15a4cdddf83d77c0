/*
 * Queries Play Age Signals and turns the outcome into the personalized-ads setting in
 * AdsPropertiesRepository. check drives a retry loop. Each checkOnce wraps one API call as a
 * Success or as a FailureResult holding a CheckFailure, and decideRetry maps a failure's status
 * code to whether to retry and how many attempts are allowed. A success goes through treatResult
 * and handleAgeResult, and a failure that may not be retried goes to
 * handleAgeSignalsTerminalError. Each normal return writes the setting once, and only a teen
 * result writes DISALLOWED.
 */
package com.syladex.fc.services.age_restriction

import android.content.Context

import util.CheckFailure
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

/**
 * Retry limits: the default attempt cap, plus the backoff start and ceiling in milliseconds.
 */
private const val MAX_ATTEMPTS_DEFAULT = 3
private const val BASE_DELAY_MS = 700L
private const val MAX_DELAY_MS = 8_000L

class AndroidAgeRestrictionService(
    private val applicationContext: Context,
    private val adsPropertiesRepository: AdsPropertiesRepository,
    private val log: Logger
) : AgeRestrictionService {
    /**
     * Created once at construction and used for every attempt; the request is built lazily on
     * first use and then reused.
     */
    private val ageSignalsManager: AgeSignalsManager = AgeSignalsManagerFactory.create(applicationContext)

    private val apiRequest by lazy {
        AgeSignalsRequest.builder().build()
    }

    /**
     * Suspends until the task reports. A success resumes with the raw AgeSignalsResult wrapped in
     * Success. A failure resumes with a FailureResult carrying the code, the suggested action and
     * the original exception as cause.
     */
    private suspend fun checkOnce(): Result = suspendCancellableCoroutine { cont ->
        val task = ageSignalsManager.checkAgeSignals(apiRequest)

        task.addOnSuccessListener { cont.resume(Success(value = it)) { cause, _, _ -> } }
        task.addOnFailureListener { e ->
            val apiEx = e as? ApiException
            val statusCode = apiEx?.statusCode
            val retryDecision = decideRetry(statusCode)

            val failure = AgeSignalsFailure(
                statusCode = statusCode,
                userAction = retryDecision.userAction,
            )

            val msg = buildString {
                append("AgeSignals failed, statusCode=")
                append(statusCode)
            }

            cont.resume(FailureResult(CheckFailure(failure = failure, message = msg, cause = e)))
        }
    }

    // Maps an Age Signals status code to the retry policy and the action suggested to the user
    private fun decideRetry(code: Int?): RetryDecision {
        // Codes -1 to -8 are retried: -3 up to four attempts, the rest up to three. Null, -9, -100
        // and unknown codes get a single attempt.
        return when (code) {
            null -> RetryDecision(retry = false, maxAttempts = 1)

            -1 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.UPDATE_PLAY_STORE)

            -2 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.INSTALL_OR_ENABLE_PLAY_STORE)

            -3 ->
                RetryDecision(retry = true, maxAttempts = 4, userAction = UserAction.CHECK_NETWORK)

            -4 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.UPDATE_PLAY_SERVICES)

            -5 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.UPDATE_PLAY_STORE)

            -6 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.UPDATE_PLAY_STORE)

            -7 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.UPDATE_PLAY_SERVICES)

            -8 ->
                RetryDecision(retry = true, maxAttempts = MAX_ATTEMPTS_DEFAULT, userAction = UserAction.TRY_AGAIN_LATER)

            // DO NOT Retry
            -9 ->
                RetryDecision(retry = false, maxAttempts = 1, userAction = UserAction.GET_APP_FROM_PLAY)

            -100 ->
                RetryDecision(retry = false, maxAttempts = 1, userAction = UserAction.TRY_AGAIN_LATER)

            else ->
                RetryDecision(retry = false, maxAttempts = 1)
        }
    }

    /**
     * A teen result disallows personalized ads; OTHER allows them.
     */
    private fun handleAgeResult(ageRestrictionResult: AgeRestrictionResult) {
        if (ageRestrictionResult == AgeRestrictionResult.TEEN_RESTRICTION) {
            adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.DISALLOWED)
        } else {
            adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
        }
    }

    private fun handleAgeSignalsTerminalError(statusCode: Int?) {
        // Every branch ends by allowing personalized ads. The listed codes and -9 are logged as
        // errors first, while -5, null and unknown codes reach else without logging.
        when (statusCode) {
            -1,
            -2,
            -4,
            -6,
            -7,
            -3,
            -8,
            -100 -> {
                val msg = "handleAgeSignalsTerminalError: $statusCode"
                log.error(message = msg, throwable = Exception(msg))
                adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
            -9 -> {
                val msg = "handleAgeSignalsTerminalError: APP_NOT_OWNED. App is likely not installed from Google Play."
                log.error(message = msg, throwable = Exception(msg))
                adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
            else -> {
                adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
        }
    }

    private fun treatResult(result: AgeSignalsResult): AgeRestrictionResult {
        // Only statuses 1, 2 and 3 look at the age bounds; any other status gives OTHER.
        return when (result.userStatus()) {
            1, 2, 3 -> {
                val lowerAge = result.ageLower()
                val upperAge = result.ageUpper()

                // Gives TEEN_RESTRICTION when both bounds exist and the range overlaps 13 to 17.
                // Lower 16 with upper 20 qualifies; lower 18, or upper 12, does not. A missing
                // bound gives OTHER.
                if (lowerAge != null && upperAge != null && lowerAge < 18 && upperAge >= 13)
                    AgeRestrictionResult.TEEN_RESTRICTION
                else
                    AgeRestrictionResult.OTHER
            }
            else -> AgeRestrictionResult.OTHER
        }
    }

    // Try getting age result with one or more retry if needed
    override suspend fun check() {
        // attempt counts the calls made so far, and currentDelay is the base wait before the next
        // call.
        var attempt = 1
        var currentDelay = BASE_DELAY_MS

        while (true) {
            val result = checkOnce()

            when (result) {
                is Success -> {
                    val ageRestrictionResult = treatResult(result = result.value as AgeSignalsResult)
                    handleAgeResult(ageRestrictionResult= ageRestrictionResult)
                    return
                }
                is FailureResult -> {
                    // checkOnce only produces CheckFailure errors, so this cast holds for every
                    // result in this loop.
                    val err = result.error as CheckFailure
                    val statusCode = err.failure.statusCode
                    // The retry choice is derived again from the status code, since the failure
                    // stores only the user action.
                    val retryDecision = decideRetry(statusCode)

                    val logMsg = buildString {
                        append("AgeSignals failed (attempt=")
                        append(attempt)
                        append(", statusCode=")
                        append(statusCode)
                        append(", retry=")
                        append(retryDecision.retry)
                        append(")")
                    }
                    log.error(message = logMsg, throwable = err.cause)

                    // attempt < maxAttempts caps the total calls at maxAttempts. With three
                    // allowed, attempts 1 and 2 wait and retry, and attempt 3 ends the loop.
                    val shouldRetry = retryDecision.retry && attempt < retryDecision.maxAttempts
                    if (!shouldRetry) {
                        handleAgeSignalsTerminalError(statusCode = statusCode)
                        return
                    }

                    val jitter = kotlin.random.Random.nextLong(250L)
                    // The wait is currentDelay plus a random value from 0 to 249 ms.
                    delay(currentDelay + jitter)

                    // Doubling gives waits of 700, 1400 and 2800 ms before jitter. The 8000 ms cap
                    // is never reached under the shown decisions, which allow at most three waits.
                    currentDelay = (currentDelay * 2).coerceAtMost(MAX_DELAY_MS)
                    attempt += 1
                }
            }
        }
    }
}
