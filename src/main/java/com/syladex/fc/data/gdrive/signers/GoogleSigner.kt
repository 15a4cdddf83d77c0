/*
 * Gives access to Google Drive for the signed-in user under one access type set at construction.
 * getSignedAccount fetches user details from the repository, getGoogleDrive builds a Drive client
 * from such details, and getAuthorizationRequest merges identity scopes with Drive scopes. Both
 * builders read the open getDriveScopes, so a subclass override changes the client and the request
 * together.
 */
package com.syladex.fc.data.gdrive.signers

import app.util2.Logger as c_2
import U2.f_2
import U2.g_2

import W4.K_2

import android.accounts.Account

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.syladex.fc.R
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import com.syladex.fc.mvp.base.BaseService

open class GoogleSigner(
        private val _googleCredentialProvider: GoogleCredentialProvider,
        private val _googleDriveRepository: GoogleDriveRepository,
        private val _localizer: g_2,
        private val _log: c_2,
        private val _accessType: GoogleDriveAccessType,
        parentCoroutineScope: K_2): BaseService(parentCoroutineScope) {

    val accessType: GoogleDriveAccessType get() = _accessType

    suspend fun getSignedAccount(): f_2<UserInformation> {
        return _googleDriveRepository.getUserInformation(_accessType)
    }

    fun getGoogleDrive(userInformation: UserInformation): Drive {
        // The credentials carry the same scopes getAuthorizationRequest asks for.
        val googleAccountCredential = _googleCredentialProvider.getCredentials(userInformation, getDriveScopes())

        val gson = GsonFactory()
        val transport = NetHttpTransport()
        val application_name = _localizer.d(R.string.app_full_name)

        // Each call makes a new transport, JSON factory and client; nothing is cached.
        return Drive.Builder(transport, gson, googleAccountCredential)
            .setApplicationName(application_name)
            .build()
    }

    suspend fun getAuthorizationRequest(): f_2<AuthorizationRequest> {
        val requestedScopes = mutableListOf(
            Scope("openid"),
            Scope("email"),
            Scope("https://www.googleapis.com/auth/userinfo.email")
        )
        // Drive scopes follow the three identity scopes; duplicates are not removed.
        requestedScopes.addAll(getDriveScopes().map { Scope(it) })

        when (val userLoginStatus = getSignedAccount()) {
            is f_2.c_2 -> {
                val builder = AuthorizationRequest.p()
                    .h(requestedScopes)
                // The account is set on the builder only when the c_2 result reports isNotEmpty;
                // otherwise the request names no account.
                if (userLoginStatus.a().isNotEmpty) {
                    builder.e(Account(userLoginStatus.a().email!!, "com.google"))
                }
                return f_2.a.g(builder.b())
            }
            is f_2.b_2 -> {
                // Any b_2 result is passed back unchanged, so the caller gets the repository's own
                // non-c_2 result.
                return userLoginStatus
            }
        }
    }

    /**
     * By default the repository picks the scopes by access type.
     */
    open fun getDriveScopes(): List<String> {
        return _googleDriveRepository.getDriveScopes(_accessType)
    }
}
