/*
 * Adapts the Google Identity authorization client to suspend functions. requestAuthorization asks
 * the client to authorize. When consent is needed, it launches the returned pending intent through
 * the injected launcher and suspends on a deferred kept in resultContinuation. The host must pass
 * that launcher's ActivityResult to onActivityResult, which completes the deferred and clears the
 * field, so one flow waits at a time. revokeAccess reuses the authorize call to decide whether a
 * revoke request is sent.
 */
package com.syladex.fc.services.auth

import android.accounts.Account
import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Result
import app.util2.Success
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.internal.Preconditions
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.value_objects.input_infos.RequestAuthorizationInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume

class GoogleAuthorizationService(
    activity: Activity,
    launcher: ActivityResultLauncher<IntentSenderRequest>
) : AuthorizationService {
    private val _activity: Activity = activity
    private val _launcher: ActivityResultLauncher<IntentSenderRequest> = launcher
    /**
     * Non-null only between requestAuthorization storing a deferred and the result or failure that
     * clears it.
     */
    private var resultContinuation: CompletableDeferred<Result>? = null

    /**
     * Prefers the account on the authorization request and otherwise builds one of type com.google
     * from the user's email. When neither is present it returns null, which revokeAccess reports
     * as missing user information.
     */
    private fun getRevokeAccessRequest(request: RevokeAccessInputInfo): RevokeAccessRequest? {
        val accountFromRequest = request.authorizationRequest.account
        val accountFromEmail = request.userInformation.email
            ?.let { Account(it, "com.google") }
        val account = accountFromRequest ?: accountFromEmail

        val scopeList = request.authorizationRequest.requestedScopes

        return account?.let {
            RevokeAccessRequest.builder()
                .setAccount(it)
                .setScopes(scopeList)
                .build()
        }
    }

    /**
     * Returns at once when no flow is waiting, so a late result, such as one after the waiting
     * coroutine was cancelled, is dropped.
     */
    fun onActivityResult(result: ActivityResult) {
        val continuation = resultContinuation ?: return
        try {
            // Any code other than RESULT_OK, such as RESULT_CANCELED when the user leaves the
            // consent screen, becomes a failure carrying that code.
            if (result.resultCode != Activity.RESULT_OK) {
                val message = "Authorization cancelled or failed: resultCode=${result.resultCode}"
                continuation.complete(
                    FailureResult(ErrorDetails(message, null))
                )
                return
            }

            val data = result.data
            if (data == null) {
                continuation.complete(
                    FailureResult(ErrorDetails("Authorization returned no data", null))
                )
                return
            }

            // Parses the consent screen's intent; an ApiException from it is reported with its
            // status code.
            val authResult = Preconditions.checkNotNull(_activity)
                .let { activity ->
                    Identity.getAuthorizationClient(activity).getAuthorizationResultFromIntent(data)
                }

            continuation.complete(Success(authResult))
        } catch (e: ApiException) {
            val message = "Cannot authorize: statusCode=${e.statusCode}, message=${e.message}"
            continuation.complete(FailureResult(ErrorDetails(message, e)))
        } catch (e: Exception) {
            val message = "Cannot authorize: ${e.message}"
            continuation.complete(FailureResult(ErrorDetails(message, e)))
        } finally {
            // Runs on every path inside the try, so the next requestAuthorization is not refused.
            resultContinuation = null
        }
    }

    override suspend fun requestAuthorization(request: RequestAuthorizationInputInfo): Result {
        return try {
            // A completed deferred does not block a new flow; only a pending one does.
            val currentContinuation = resultContinuation
            if (currentContinuation != null && !currentContinuation.isCompleted) {
                return FailureResult(ErrorDetails("Already handling an authorization flow", null))
            }

            val client = Preconditions.checkNotNull(_activity).let { activity ->
                Identity.getAuthorizationClient(activity)
            }

            val deferred = CompletableDeferred<Result>()
            // Stored before the authorize call, so a second request is refused while this one
            // waits, and a result delivered to onActivityResult finds it.
            resultContinuation = deferred
            // Throws if the task fails, and the catch below clears the stored deferred.
            val authorizationResult = client.authorize(request.authorizationRequest).await()

            // With no pending intent there is no consent screen to show, so the result is returned
            // directly and the deferred is dropped.
            if (authorizationResult != null) {
                val googleSignInIntent = authorizationResult.pendingIntent
                if (googleSignInIntent != null) {
                    val senderRequest = IntentSenderRequest.Builder(googleSignInIntent.intentSender).build()
                    _launcher.launch(senderRequest, null)
                    // Completed by onActivityResult once the consent screen returns
                    deferred.await()
                } else {
                    resultContinuation = null
                    Success(authorizationResult)
                }
            } else {
                resultContinuation = null
                FailureResult(ErrorDetails("Cannot do authorization", null))
            }
        } catch (e: CancellationException) {
            // Clearing keeps a cancelled wait from blocking later requests; rethrowing lets
            // cancellation propagate.
            resultContinuation = null
            throw e
        } catch (e: Exception) {
            resultContinuation = null
            val message = "Cannot do authorization: ${e.message}"
            FailureResult(ErrorDetails(message, e))
        }
    }

    override suspend fun revokeAccess(request: RevokeAccessInputInfo): Result {
        return try {
            val client = Preconditions.checkNotNull(_activity).let { activity ->
                Identity.getAuthorizationClient(activity)
            }

            // A pending intent here yields Success with no revoke request; only a result without
            // one leads to revocation.
            val authorizationResult = client.authorize(request.authorizationRequest).await()
            if (authorizationResult?.pendingIntent != null) {
                Success(Unit)
            } else {
                val revokeRequest = getRevokeAccessRequest(request)
                if (revokeRequest == null) {
                    FailureResult(ErrorDetails("Google revocation failed: User information not available", null))
                } else {
                    // A Task ends in success or failure, so one of the two listeners resumes the
                    // coroutine.
                    suspendCancellableCoroutine<Result> { continuation ->
                        val task = client.revokeAccess(revokeRequest)
                        task.addOnSuccessListener {
                            continuation.resume(Success(Unit))
                        }
                        task.addOnFailureListener { e ->
                            val message = e.message ?: "Google revocation failed"
                            continuation.resume(FailureResult(ErrorDetails(message, e)))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures of the awaited authorize task, and other thrown exceptions, become a
            // FailureResult carrying the exception.
            val message = "Cannot revoke access: ${e.message}"
            FailureResult(ErrorDetails(message, e))
        }
    }
}
