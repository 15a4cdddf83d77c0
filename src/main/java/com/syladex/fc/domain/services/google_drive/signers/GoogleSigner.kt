/*
 * Builds Google authorization requests and Drive API clients for one access type. getSignedAccount
 * asks the repository for the user. getAuthorizationRequest combines identity scopes with
 * getDriveScopes and attaches the account when one is known. getGoogleDrive turns credentials for
 * the same scopes into a Drive client. Subclasses change the requested scopes for both paths by
 * overriding getDriveScopes.
 */
package com.syladex.fc.domain.services.google_drive.signers

import android.accounts.Account
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseService
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope

open class GoogleSigner(
    private val _googleCredentialProvider: GoogleCredentialProvider,
    private val _googleDriveRepository: GoogleDriveRepository,
    private val _localizer: Localizer,
    private val _log: Logger,
    private val _accessType: GoogleDriveAccessType,
    parentCoroutineScope: CoroutineScope
) : BaseService(parentCoroutineScope) {

    val accessType: GoogleDriveAccessType get() = _accessType

    /**
     * Returns Success wrapping an AuthorizationRequest, or passes the repository's FailureResult
     * through unchanged.
     */
    suspend fun getAuthorizationRequest(): Result {
        val permissions = arrayListOf(
            Scope("openid"),
            Scope("email"),
            Scope("https://www.googleapis.com/auth/userinfo.email")
        )
        val scopes = getDriveScopes()
        // Identity scopes come first, then drive scopes. For GoogleSheetsSigner the list ends with
        // five entries: three identity scopes and two from its override.
        permissions.addAll(scopes.map { Scope(it) })
        val signInAccountResult = getSignedAccount()
        return when (signInAccountResult) {
            is Success -> {
                // The cast assumes the repository's Success carries a UserInformation; any other
                // value throws ClassCastException.
                val signInAccount = signInAccountResult.value as UserInformation
                val request = AuthorizationRequest.builder()
                    .setRequestedScopes(permissions)
                    .apply {
                        // Only a non-empty user pins the request to an account. The email is
                        // force-unwrapped here, so isNotEmpty must imply a non-null email.
                        if (signInAccount.isNotEmpty()) {
                            setAccount(Account(signInAccount.email!!, "com.google"))
                        }
                    }
                    .build()
                Success(request)
            }
            is FailureResult -> signInAccountResult
        }
    }

    open fun getDriveScopes(): List<String> = _googleDriveRepository.getDriveScopes(_accessType)

    fun getGoogleDrive(userInformation: UserInformation): Drive {
        // Credentials are requested for the same scope list that getAuthorizationRequest asks for.
        val credentials = _googleCredentialProvider.getCredentials(userInformation, getDriveScopes())
        val appName = _localizer.getString(R.string.app_full_name)

        return Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credentials
        )
            .setApplicationName(appName)
            .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }
            .build()
    }

    suspend fun getSignedAccount(): Result = _googleDriveRepository.getUserInformation(_accessType)
}
