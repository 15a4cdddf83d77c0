/*
 * Builds OAuth2 Google account credentials for the requested scopes through Google Play Services
 * and binds them to the user's email as a "com.google" account. It also reads an optional override
 * of the API root URL from preferences.
 */
package com.syladex.fc.infrastructure.external_providers

import com.syladex.fc.infrastructure.preferences.PreferenceParams
import android.accounts.Account
import android.content.Context
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import app.util2.Logger

class AndroidGoogleCredentialProvider(
    applicationContext: Context,
    log: Logger
) : GoogleCredentialProvider {

    private val _applicationContext = applicationContext
    private val _log = log

    override fun getCredentials(userInformation: UserInformation, scopes: List<String>): GoogleAccountCredential {
        // Facilitates GoogleAccountCredential creation with authentication handled by Google Play Services.
        val credential = GoogleAccountCredential.usingOAuth2(_applicationContext, scopes)
        // With an empty email the problem is only logged, and the credential is still returned
        // with no account selected.
        if (userInformation.isEmailNotEmpty()) {
            credential.selectedAccount = Account(userInformation.email!!, "com.google")
        } else {
            _log.logException(
                "AndroidGoogleCredentialProvider::getCredential, user email is empty",
                Exception("AndroidGoogleCredentialProvider::getCredential, user email is empty")
            )
        }

        return credential
    }

    /**
     * Creates a fresh PreferenceParams on every read; the value is null when no root URL has been
     * stored.
     */
    override val rootUrl: String?
        get() = PreferenceParams(_applicationContext).getParam(PreferenceParams.Types.GOOGLE_API_ROOT_URL, null as String?)
}
