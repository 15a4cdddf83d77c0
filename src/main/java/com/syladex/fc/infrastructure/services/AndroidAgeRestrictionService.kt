/*
 * Queries the Play age signals API and turns the answer into a personalized-ads setting in
 * AdsPropertiesRepository. check drives a retry loop around checkOnce, which bridges the callback
 * task into a suspending Outcome; failures carry the status code taken from an ApiException.
 * decideRetry maps each status code to whether to retry, how many attempts in total and a
 * suggested UserAction. A success is classified by treatResult and stored by handleAgeResult; a
 * failure that stops retrying goes to handleAgeSignalsTerminalError, which sets personalized ads
 * to ALLOWED in every branch.
 */
package com.syladex.fc.infrastructure.services

import android.content.Context

import com.google.android.gms.common.api.ApiException
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.google.android.play.agesignals.AgeSignalsRequest
import com.google.android.play.agesignals.AgeSignalsResult
import com.syladex.fc.domain.enums.PersonalizedAdsMode
import com.syladex.fc.domain.repositories.AdsPropertiesRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

import app.util2.Logger
import U2.Outcome

import kotlin.coroutines.resume
import kotlin.random.Random

/**
 * Attempt and backoff limits used by decideRetry and check; delays start at BASE_DELAY_MS and
 * double up to MAX_DELAY_MS.
 */
private const val MAX_ATTEMPTS_DEFAULT = 3
private const val MAX_DELAY_MS = 8_000L
private const val BASE_DELAY_MS = 700L

internal class AndroidAgeRestrictionService(
    private val _applicationContext: Context,
    private val _adsPropertiesRepository: AdsPropertiesRepository,
    private val _log: Logger
) : AgeRestrictionService {

    private val _ageSignalsManager: AgeSignalsManager =
        AgeSignalsManagerFactory.create(_applicationContext)
    /**
     * Built once on first use and reused for every request.
     */
    private val _apiRequest: AgeSignalsRequest by lazy {
        AgeSignalsRequest.builder().build()
    }

    /**
     * Suspends until one of the task listeners resumes the continuation with an Outcome; failures
     * are returned as Outcome.failure rather than thrown.
     */
    private suspend fun checkOnce(): Outcome<AgeSignalsResult, AgeSignalsFailure> =
        suspendCancellableCoroutine { cont ->
            val task = _ageSignalsManager.checkAgeSignals(_apiRequest)
            task.addOnSuccessListener { result ->
                cont.resume(Outcome.Success(result) as Outcome<AgeSignalsResult, AgeSignalsFailure>) { _, _, _ -> }
            }
            task.addOnFailureListener { e ->
                val statusCode = (e as? ApiException)?.statusCode
                val retryDecision = decideRetry(statusCode)
                val sum: AgeSignalsFailure = AgeSignalsFailure(
                    statusCode,
                    retryDecision.userAction
                )
                cont.resume(
                    Outcome.failure<AgeSignalsResult, AgeSignalsFailure>(
                        payload = sum,
                        message = "AgeSignals failed, statusCode=$statusCode",
                        cause = e
                    )
                )
            }
        }

    /**
     * Unknown or null codes get one attempt with no retry and no user action; -3 allows four
     * attempts, while -9 and -100 stop at once.
     */
    private fun decideRetry(code: Int?): RetryDecision {
        return when (code) {
            -1 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.UPDATE_PLAY_STORE) // API_NOT_AVAILABLE
            -2 -> RetryDecision(
                true,
                MAX_ATTEMPTS_DEFAULT,
                UserAction.INSTALL_OR_ENABLE_PLAY_STORE
            ) // PLAY_STORE_NOT_FOUND
            -3 -> RetryDecision(true, 4, UserAction.CHECK_NETWORK)          // NETWORK_ERROR

            -4 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.UPDATE_PLAY_SERVICES) // PLAY_SERVICES_NOT_FOUND
            -5 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.UPDATE_PLAY_STORE)    // PLAY_SERVICES_VERSION_OUTDATED
            -6 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.UPDATE_PLAY_STORE)    // PLAY_STORE_VERSION_OUTDATED
            -7 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.UPDATE_PLAY_SERVICES) // CANNOT_BIND_TO_PLAY_SERVICES

            -8 -> RetryDecision(true, MAX_ATTEMPTS_DEFAULT, UserAction.TRY_AGAIN_LATER)      // TOO_MANY_REQUESTS
            -9 -> RetryDecision(
                false,
                1,
                UserAction.GET_APP_FROM_PLAY
            )                 // APP_NOT_OWNED
            -100 -> RetryDecision(
                false,
                1,
                UserAction.TRY_AGAIN_LATER
            )                 // INTERNAL_ERROR
            else -> RetryDecision(false, 1)
        }
    }

    private fun handleAgeResult(ageRestrictionResult: AgeRestrictionResult) {
        when(ageRestrictionResult) {
            AgeRestrictionResult.TEEN_RESTRICTION -> _adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.DISALLOWED)
            AgeRestrictionResult.OTHER -> _adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
        }
    }

    /**
     * Each branch, including unlisted codes such as -5 and null, ends with personalized ads
     * ALLOWED; listed codes are also logged as errors with a synthetic exception.
     */
    private fun handleAgeSignalsTerminalError(statusCode: Int?) {
        when(statusCode) {
            -1, // API_NOT_AVAILABLE
            -2, // PLAY_STORE_NOT_FOUND
            -4, // PLAY_SERVICES_NOT_FOUND
            -6, // PLAY_STORE_VERSION_OUTDATED
            -7, // CANNOT_BIND_TO_PLAY_SERVICES
            -3, // NETWORK_ERROR
            -8, // TOO_MANY_REQUESTS
            -100 -> {   // INTERNAL_ERROR
                val text = "handleAgeSignalsTerminalError: $statusCode"
                _log.error(text, Exception(text))
                _adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
            -9 -> {   // APP_NOT_OWNED
                // The app is probably not installed from the Play Store.
                val text = "handleAgeSignalsTerminalError: APP_NOT_OWNED. App is likely not installed from Google Play."
                _log.error(text, Exception(text))
                _adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
            else -> {
                _adsPropertiesRepository.setPersonalizedAdsIndex(PersonalizedAdsMode.ALLOWED)
            }
        }
    }

    /**
     * Only status values 1, 2 and 3 with both age bounds present can restrict: a range overlapping
     * 13 to 17, e.g. 13..15 or 16..20, gives TEEN_RESTRICTION, while 18..20 or 0..12 gives OTHER.
     */
    private fun treatResult(result: AgeSignalsResult): AgeRestrictionResult {
        return when (result.userStatus()) {
            1,
            2,
            3 -> {
                val min = result.ageLower()
                val max = result.ageUpper()
                if (min != null && max != null) {
                    if(min < 18 && max >= 13) {
                        AgeRestrictionResult.TEEN_RESTRICTION
                    } else {
                        AgeRestrictionResult.OTHER
                    }
                } else {
                    AgeRestrictionResult.OTHER
                }
            }
            else -> AgeRestrictionResult.OTHER
        }
    }

    /**
     * Returns only after writing the ads setting, either from a classified result or from the
     * terminal-error handler.
     */
    override suspend fun check() {
        var attempt = 0
        var delayMs = BASE_DELAY_MS

        while (true) {
            attempt += 1
            when (val r = checkOnce()) {
                is Outcome.Success -> {
                    handleAgeResult(treatResult(r.value))
                    return
                }
                is Outcome.Failure -> {
                    val statusCode = r.detail.payload?.statusCode
                    // The retry decision is recomputed from the status code carried in the failure
                    // payload.
                    val decision = decideRetry(statusCode)

                    _log.error(
                        "AgeSignals failed (attempt=$attempt, statusCode=$statusCode, retry=${decision.retry})",
                        r.detail.cause
                    )

                    // attempt counts calls made, so maxAttempts 1 stops after the first failure
                    // and -3 (maxAttempts 4) stops after the fourth.
                    if (!decision.retry || attempt >= decision.maxAttempts) {
                        handleAgeSignalsTerminalError(statusCode)
                        return
                    }

                    // Exponential backoff + jitter
                    val jitter = Random.nextLong(0, 250)
                    // With the default three attempts the waits are 700 then 1400 ms plus up to
                    // 249 ms jitter each; for -3 a third wait of 2800 ms follows, and later
                    // doublings cap at 8000 ms.
                    delay(delayMs + jitter)
                    delayMs = (delayMs * 2).coerceAtMost(MAX_DELAY_MS)
                }
            }
        }
    }
}
