/*
 * Runs Google Identity authorization and access revocation for an activity, turning callback-based
 * results into suspend results. requestAuthorization asks the authorization client to authorize.
 * If consent is needed, it launches the pending intent through the supplied launcher and suspends
 * on a CompletableDeferred, which onActivityResult completes, so the launcher's callback must call
 * onActivityResult. resultContinuation is the state the two methods share. revokeAccess first
 * re-runs authorize and calls the client's revokeAccess only when that result needs no resolution.
 */
package com.syladex.fc.infrastructure.services.remote

import android.accounts.Account
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.value_objects.AuthorizationOutcome
import com.syladex.fc.domain.value_objects.input_infos.RequestAuthorizationInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlin.coroutines.resume

class GoogleAuthorizationService(private val _activity: ComponentActivity,
                          private val _launcher: ActivityResultLauncher<IntentSenderRequest>
    ) : AuthorizationService {
    /**
     * Set while a consent flow is pending and cleared when it ends; an incomplete value makes
     * requestAuthorization refuse a new request.
     */
    private var resultContinuation: CompletableDeferred<AuthorizationOutcome>? = null;

    /**
     * Picks the account on the authorization request first, else a Google-type account built from
     * the user's email, and passes the requested scopes along; returns null when neither account
     * source exists.
     */
    private fun getRevokeAccessRequest(request: RevokeAccessInputInfo): RevokeAccessRequest? {
        var account: Account? = null

        if (request.authorizationRequest.account != null) {
            account = request.authorizationRequest.account
        } else if (request.userInformation.email != null) {
            account = Account(request.userInformation.email, "com.google")
        }

        val scopes = request.authorizationRequest.requestedScopes

        return if (account != null) {
            RevokeAccessRequest.builder()
                .setAccount(account)
                .setScopes(scopes)
                .build()
        } else {
            null
        }
    }

    /**
     * Function for ActivityResultLauncher
     */
    fun onActivityResult(result: ActivityResult) {
        // Results that arrive with no pending flow are ignored.
        val continuation = resultContinuation ?: return;

        try {
            val authResult = Identity.getAuthorizationClient(_activity)
                .getAuthorizationResultFromIntent(result.data);
            continuation.complete(AuthorizationOutcome.success(authResult));
        } catch (e: Exception) {
            continuation.complete(AuthorizationOutcome.failure("Cannot authorize: ${e.message}", e));
        } finally {
            // Cleared in finally so both success and failure leave the service ready for the next
            // request.
            resultContinuation = null;
        }
    }

    override suspend fun requestAuthorization(request: RequestAuthorizationInputInfo): AuthorizationOutcome {
        try {
            if (resultContinuation != null && !resultContinuation!!.isCompleted) {
                return AuthorizationOutcome.failure("Already handling an authorization flow", null);
            }

            // Created before the authorize call so a second request is refused while this one
            // waits, and onActivityResult has a deferred to complete.
            resultContinuation = CompletableDeferred<AuthorizationOutcome>();

            val authInitialResult =
                Identity
                    .getAuthorizationClient(_activity)
                    .authorize(request.authorizationRequest)
                    .await();

            if (authInitialResult != null) {
                // A resolution means the user must consent through a UI, so the pending intent is
                // launched and this coroutine suspends until onActivityResult completes the
                // deferred.
                if (authInitialResult.hasResolution()) {
                    val pendingIntent = authInitialResult.pendingIntent!!;

                    val intentSender = pendingIntent.intentSender;
                    val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build();

                    _launcher.launch(intentSenderRequest);

                    return resultContinuation!!.await();
                } else {
                    // Already authorized without any UI, so the deferred is dropped and the result
                    // is returned directly.
                    resultContinuation = null;
                    return AuthorizationOutcome.success(authInitialResult);
                }

            }
        } catch (e: Exception) {
            resultContinuation = null;

            return AuthorizationOutcome.failure("Cannot do authorization: ${e.message}", e);
        }
        // Reached only when authorize yields null.
        resultContinuation = null;
        return AuthorizationOutcome.failure("Cannot do authorization", null);
    }

    override suspend fun revokeAccess(request: RevokeAccessInputInfo): AuthorizationOutcome {
        val authorizationClient = Identity.getAuthorizationClient(_activity);
        val resultAuth = authorizationClient
            .authorize(request.authorizationRequest)
            .await();

        // An authorize result that still needs a resolution is reported as revoked without calling
        // revokeAccess; otherwise access is revoked for the account chosen by
        // getRevokeAccessRequest.
        if (resultAuth != null && resultAuth.hasResolution()) {
            return AuthorizationOutcome.revoked();
        } else {
            val revokeAccessRequest = getRevokeAccessRequest(request) ?: return AuthorizationOutcome.failure(
                "Google revocation failed: User information not available",
                null
            );

            // Bridges the Task listeners to the coroutine, and a revocation failure is returned as
            // an outcome rather than thrown.
            return suspendCancellableCoroutine<AuthorizationOutcome> { continuation ->
                authorizationClient.revokeAccess(revokeAccessRequest)
                    .addOnSuccessListener {
                        continuation.resume(AuthorizationOutcome.revoked());
                    }
                    .addOnFailureListener { error ->
                        continuation.resume(
                            AuthorizationOutcome.failure(
                                error.message ?: "Google revocation failed",
                                error
                            )
                        );
                    }
            };
        }
    }
}
