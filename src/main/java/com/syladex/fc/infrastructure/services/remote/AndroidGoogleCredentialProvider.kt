/*
 * Builds an OAuth2 Google account credential for the requested scopes from the application
 * context. When the user's email is known, the credential is bound to that Google account before
 * it is returned.
 */
package com.syladex.fc.infrastructure.services.remote

import android.accounts.Account
import android.content.Context

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.syladex.fc.data.value_objects.UserInformation
import app.util2.Logger
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider

class AndroidGoogleCredentialProvider(
    private val _applicationContext: Context,
    private val _log: Logger
) : GoogleCredentialProvider {

    override fun getCredentials(userInformation: UserInformation, scopes: List<String>): GoogleAccountCredential {
        val accountCredential = GoogleAccountCredential.usingOAuth2(_applicationContext, scopes)

        // Without an email, the credential comes back with no selected account, and an error is
        // logged along with a new exception.
        if (userInformation.isEmailNotEmpty()) {
            val userAccount = userInformation.email!!
            accountCredential.selectedAccount = Account(userAccount, "com.google");
        } else {
            _log.error(
                "AndroidGoogleCredentialProvider::getCredential, user email is empty",
                Exception("AndroidGoogleCredentialProvider::getCredential, user email is empty")
            )
        }

        return accountCredential
    }
}
