/*
 * Signs a user in for Google Drive access, reusing the stored profile when it can. invoke first
 * asks the repository for saved user information for the access type. An error is returned as is,
 * and a known e-mail without a sign-in request returns that profile at once. Otherwise any
 * existing access is revoked, and authorization is requested through the optional
 * AuthorizationService. The granted access token is then used to fetch the profile from Google's
 * userinfo endpoint over OkHttp. A profile with a non-empty e-mail is saved back to the repository
 * and returned.
 */
package com.syladex.fc.domain.use_cases.remote

import U2.DataResult
import app.util2.Logger
import kotlinx.coroutines.CoroutineScope

import com.google.android.gms.auth.api.identity.AuthorizationResult
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RequestAuthorizationInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo
import com.syladex.fc.mvp.base.BaseUseCaseParam

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * authorizationService may be null; sign-in and revocation then resolve to an
 * "AuthorizationService is not available" error instead of throwing.
 */
class GoogleSignInUseCase(
    private val authorizationService: AuthorizationService?,
    private val googleDriveRepository: GoogleDriveRepository,
    private val log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<GoogleSignInInputInfo, DataResult<UserInformation>>(parentCoroutineScope) {

    override fun getTAG(): String {
        return "GoogleSignInUseCase"
    }

    /**
     * Runs a blocking HTTP request on the calling thread and maps the JSON body to
     * UserInformation; optString yields an empty string for a missing key, so a response without
     * "email" still succeeds here and is rejected later by handleAuthorization.
     */
    private fun getUserInfoWithOkHttp(accessToken: String): DataResult<UserInformation> {
        try {
            val client = OkHttpClient()
            val request = Request.Builder()
                .url("https://www.googleapis.com/oauth2/v2/userinfo")
                .addHeader("Authorization", "Bearer $accessToken")
                .build()

            // The call goes through the Firebase Performance wrapper so it is recorded as a
            // network trace; it still executes synchronously.
            val response = FirebasePerfOkHttpClient.execute(client.newCall(request))

            if (response.isSuccessful) {
                // A successful response with a null body skips this block and reaches the final
                // "Unknown error" return.
                response.body?.string()?.let { jsonString ->
                    val jsonObject = JSONObject(jsonString)
                    val email = jsonObject.optString("email")
                    val id = jsonObject.optString("id")

                    return DataResult.success(
                        UserInformation(email, id)
                    )

                }
            } else {
                val msg = "HTTP Error: ${response.code}"
                response.close()
                log.error(msg, Exception(msg))
                return DataResult.error(msg)
            }

        } catch (e: IOException) {
            val msg = "Network error: ${e.message}"
            log.error(msg, Exception(msg))
            return DataResult.error(msg)

        } catch (e: Exception) {
            val msg = "Unexpected error: ${e.message}"
            log.error(msg, Exception(msg))
            return DataResult.error(msg)
        }
        return DataResult.error("Unknown error")
    }

    override suspend fun invoke(param: GoogleSignInInputInfo): DataResult<UserInformation> {
        val foundUser = getUserInformation(param.accessType)
        // A repository error ends the flow here, so no authorization is attempted.
        if (foundUser is DataResult.Error) return foundUser

        // The cast relies on the Error case having returned above.
        val userInformation = (foundUser as DataResult.Success).value
        // For example, a stored e-mail with requestSignIn false returns the cached profile with no
        // network call.
        if (userInformation.isEmailNotEmpty() && !param.requestSignIn) {
            return DataResult.success(userInformation)
        }

        // The revoke result is discarded, so sign-in continues even when revocation fails.
        if (userInformation.isEmailNotEmpty() && param.requestSignIn) {
            revokeAccess(
                RevokeAccessInputInfo(
                    userInformation,
                    param.authorizationRequest
                )
            )
        }

        // The existing userInformation is passed along even when its e-mail is empty.
        val userInput = RequestAuthorizationInputInfo(
            request = param.authorizationRequest,
            accessType = param.accessType,
            userInformation = userInformation
        )

        return requestSignIn(userInput, param.accessType)
    }

    private suspend fun getUserInformation(accessType: GoogleDriveAccessType): DataResult<UserInformation> {
        return googleDriveRepository.getUserInformation(accessType)
    }

    private suspend fun requestSignIn(
        request: RequestAuthorizationInputInfo,
        accessType: GoogleDriveAccessType
    ): DataResult<UserInformation> {

        // A missing service and a null result from requestAuthorization both map to the same
        // error.
        val authorizationResult: DataResult<AuthorizationResult> = authorizationService?.let { service ->
            service.requestAuthorization(request)
                ?: DataResult.error("AuthorizationService is not available")
        } ?: DataResult.error("AuthorizationService is not available")

        var message: String
        // The Error branch returns from requestSignIn directly, keeping the original error info,
        // so handleAuthorization only ever sees a granted AuthorizationResult.
        val authorization: AuthorizationResult = when (authorizationResult) {
            is DataResult.Error -> {
                message = "Cannot authorize: ${authorizationResult.error.message}"
                log.error(message, authorizationResult.error.throwable ?: Exception(authorizationResult.error.message))
                return DataResult.fromErrorInfo(authorizationResult.error)
            }

            is DataResult.Success -> authorizationResult.value
        }

        val signInResult = handleAuthorization(authorization, accessType)
        if (signInResult is DataResult.Error) {
            message = "Cannot authorize: ${signInResult.error.message}"
            log.error(message, signInResult.error.throwable ?: Exception(signInResult.error.message))
            return DataResult.fromErrorInfo(signInResult.error)
        }
        return signInResult
    }

    // Fetches the signed-in user's profile with the granted token and stores it when the e-mail is known
    private suspend fun handleAuthorization(
        authorizationResult: AuthorizationResult,
        accessType: GoogleDriveAccessType
    ): DataResult<UserInformation> {
        var message: String
        val authToken: String? = authorizationResult.accessToken
        // Without a token there is nothing to query, so it fails before any HTTP call.
        if (authToken == null) {
            message = "Unable to sign in. AccessToken returned null"
            log.error(message, Exception(message))
            return DataResult.error(message)
        }

        var userInformationResult = getUserInfoWithOkHttp(authToken)
        if (userInformationResult is DataResult.Success) {
            val userInformation = userInformationResult.value
            // Only a profile with an e-mail is stored; an empty one becomes an error and leaves
            // the repository unchanged.
            if (userInformation.isEmailNotEmpty()) {
                storeUserInformation(userInformation, accessType)
                userInformationResult = DataResult.success(userInformation)
            } else {
                message = "Unable to sign in."
                log.error(message, Exception(message))
                userInformationResult = DataResult.error(message)
            }
        }

        if (userInformationResult is DataResult.Error) {
            log.error(userInformationResult.error.message, Exception(userInformationResult.error.message))
        }
        return userInformationResult
    }

    private suspend fun revokeAccess(
        request: RevokeAccessInputInfo
    ): DataResult<*> {

        // Uses the same null handling as requestSignIn, returning an error rather than throwing
        // when no service is available.
        val authorizationResult: DataResult<*> = authorizationService?.let { service ->
            service.revokeAccess(request)
                ?: DataResult.error("AuthorizationService is not available")
        } ?: DataResult.error("AuthorizationService is not available")

        return authorizationResult
    }

    private suspend fun storeUserInformation(userInformation: UserInformation, accessType: GoogleDriveAccessType) {
        // Saved under the same accessType that invoke passes to getUserInformation.
        googleDriveRepository.saveUserInformation(accessType, userInformation)
    }
}
