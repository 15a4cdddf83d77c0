/*
 * Signs a user in for Google Drive access of a given type. It first reads the stored user
 * information from the repository and returns it when an email is already present and the caller
 * did not ask for a sign-in. Otherwise it revokes the current account's access, asks the
 * authorization service for a new authorization, fetches the profile from the Google userinfo
 * endpoint with the returned access token, and saves a profile that has an email back to the
 * repository. Failures travel as FailureResult values rather than exceptions, and each failure is
 * logged where it arises.
 */
package com.syladex.fc.domain.use_cases.google_drive

import okhttp3.Request

import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RequestAuthorizationInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

import java.io.IOException

import kotlinx.coroutines.CoroutineScope

import okhttp3.Headers
import okhttp3.OkHttpClient

import org.json.JSONObject

/**
 * The authorization service is nullable; when it is null, both the revoke and the sign-in steps
 * produce an "AuthorizationService is not available" failure instead of throwing.
 */
class GoogleSignInUseCase(
    private val _authorizationService: AuthorizationService?,
    private val _googleDriveRepository: GoogleDriveRepository,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<GoogleSignInInputInfo, Result>(parentCoroutineScope) {

    override val TAG: String = "GoogleSignInUseCase"

    override suspend fun invoke(param: GoogleSignInInputInfo): Result {
        val userInformationResult: Result = getUserInformation(param.accessType)
        if (userInformationResult !is Success) {
            return userInformationResult
        }

        // The cast assumes the repository's Success always carries a UserInformation; any other
        // payload throws ClassCastException here.
        val userInformation = userInformationResult.value as UserInformation
        if (userInformation.isEmailNotEmpty() && !param.requestSignIn) {
            // If the user has already signed in and not asked for signing in explicitly
            return Success(userInformation)
        }

        // Revoke the current account's access before asking for a new sign-in; the outcome is ignored
        if (userInformation.isEmailNotEmpty() && param.requestSignIn) {
            val revokeAccess = RevokeAccessInputInfo(userInformation, param.authorizationRequest)
            revokeAccess(revokeAccess)
        }

        val requestSignIn = RequestAuthorizationInputInfo(
            param.authorizationRequest,
            param.accessType,
            userInformation
        )
        return requestSignIn(requestSignIn, param.accessType)
    }

    /**
     * Makes a synchronous GET on the calling thread with a new OkHttpClient for each call, run
     * through FirebasePerfOkHttpClient for tracing. Only a 2xx response with a body yields
     * Success. optString returns an empty string for a missing key, so a profile without "email"
     * still succeeds here and is rejected later by handleAuthorization. IOException and every
     * other Exception become a logged FailureResult.
     */
    private fun getUserInfoWithOkHttp(accessToken: String): Result {
        try {
            val client = OkHttpClient()
            val requestBuilder = Request.Builder()
            requestBuilder.url("https://www.googleapis.com/oauth2/v2/userinfo")
            requestBuilder.addHeader("Authorization", "Bearer $accessToken")
            val request = requestBuilder.build()
            // use closes the response even on the early returns inside the lambda.
            FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                if (response.code in 200..299) {
                    response.body?.string()?.let {
                        val jsonObject = JSONObject(it)
                        return Success(
                            UserInformation(
                                jsonObject.optString("email"),
                                jsonObject.optString("id")
                            )
                        )
                    }
                    // Reached only for a 2xx response whose body is null.
                    return FailureResult(ErrorDetails("Unknown error", null))
                } else {
                    // For example, a 401 from an expired token becomes "HTTP Error: 401".
                    val message = "HTTP Error: ${response.code}"
                    _log.error(message, Exception(message))
                    return FailureResult(ErrorDetails(message, null))
                }
            }
        } catch (e: IOException) {
            val message = "Network error: ${e.message}"
            _log.error(message, Exception(message))
            return FailureResult(ErrorDetails(message, null))
        } catch (e: Exception) {
            val message = "Unexpected error: ${e.message}"
            _log.error(message, Exception(message))
            return FailureResult(ErrorDetails(message, null))
        }
    }

    private suspend fun getUserInformation(accessType: GoogleDriveAccessType): Result {
        return _googleDriveRepository.getUserInformation(accessType)
    }

    /**
     * Turns a granted authorization into a stored profile. A missing token, an HTTP failure or an
     * empty email each give a FailureResult. Such a failure is logged here, and requestSignIn logs
     * it again.
     */
    private suspend fun handleAuthorization(authorizationResult: AuthorizationResult, accessType: GoogleDriveAccessType): Result {
        val accessToken = authorizationResult.accessToken
        if (accessToken == null) {
            val message = "Unable to sign in. AccessToken returned null"
            _log.error(message, Exception(message))
            return FailureResult(ErrorDetails(message, null))
        }

        val result = getUserInfoWithOkHttp(accessToken)

        val finalResult = when(result) {
            is FailureResult -> result
            is Success -> {
                val userInfo = result.value as UserInformation
                if (userInfo.isEmailNotEmpty()) {
                    // Saving happens only after the email check, so this path never stores a
                    // profile with an empty email.
                    storeUserInformation(userInfo, accessType)
                    Success(userInfo)
                } else {
                    val message = "Unable to sign in."
                    _log.error(message, Exception(message))
                    FailureResult(ErrorDetails(message, null))
                }
            }
        }

        if (finalResult is FailureResult) {
            val myError = finalResult.error
            _log.error(myError.message, Exception(myError.message))
        }

        return finalResult
    }

    private suspend fun requestSignIn(request: RequestAuthorizationInputInfo, accessType: GoogleDriveAccessType): Result {
        // The safe call yields null when the service is absent, and the elvis below replaces that
        // null with a failure.
        val authorizationResult = _authorizationService?.requestAuthorization(request) as Result?
        val finalResult =
            authorizationResult ?: FailureResult(
                ErrorDetails(
                    "AuthorizationService is not available",
                    null
                )
            )
        // A Success from the service is assumed to wrap an AuthorizationResult;
        // handleAuthorization then does the token and profile work.
        val result =  when (finalResult) {
            is FailureResult -> finalResult
            is Success -> handleAuthorization(finalResult.value as AuthorizationResult, accessType)
        }

        if (result is FailureResult) {
            val myError = result.error
            // Uses the failure's own throwable when there is one, otherwise an Exception built
            // from its message, so the log always has a stack trace.
            _log.error("Cannot authorize: ${myError.message}", myError.throwable ?: Exception(myError.message))
            return FailureResult(myError)
        }
        return result
    }

    private suspend fun revokeAccess(request: RevokeAccessInputInfo): Result {
        // A null service gives null here, and the cast plus elvis on the next line turn it into a
        // failure, matching requestSignIn.
        val result = _authorizationService?.revokeAccess(request)
        return result as Result? ?: FailureResult(ErrorDetails("AuthorizationService is not available", null))
    }

    private suspend fun storeUserInformation(userInformation: UserInformation, accessType: GoogleDriveAccessType) {
        // Stores the profile under the access type that was used for the sign-in.
        _googleDriveRepository.saveUserInformation(accessType, userInformation)
    }
}
