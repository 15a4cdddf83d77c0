/*
 * Builds the Google sign-in, authorization and Drive API objects the app uses to reach Drive. All
 * of them request the same two scopes, drive.file and drive.appdata. The path runs from sign-in
 * options to the sign-in client, then from the signed-in account to an OAuth2 credential, then
 * from that credential to a Drive client. getLastSignedAccount reads the account cached for the
 * application. disconnectAccount signs out and resets local state held by the database, agreement,
 * hint and logger collaborators.
 */
package com.syladex.fc.data.gdrive

import android.app.Application
import android.content.Context

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.common.collect.ImmutableList
import com.syladex.fc.infrastructure.managers.agreements.AgreementManager
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IObjectActionLogger
import com.syladex.fc.infrastructure.managers.hints.HintManager

class AndroidGoogleDriveService(private val _application: Application,
                                private val _entireDataBase: IEntireDataBase,
                                private val _agreementManager: AgreementManager,
                                private val _hintManager: HintManager,
                                private val _objectActionLogger: IObjectActionLogger) : GoogleDriveService {
    /**
     * Requests the same two scopes as getSignInOption and getCredential. Changing one list without
     * the others makes these objects ask for different access.
     */
    override fun getAuthorizationRequest(): AuthorizationRequest {
        return AuthorizationRequest
            .builder()
            .setRequestedScopes(
                listOf(
                    Scope("https://www.googleapis.com/auth/drive.file"),
                    Scope("https://www.googleapis.com/auth/drive.appdata")
                ))
            .build()
    }

    /**
     * The credential is bound to the account here and holds no token yet. The credential fetches
     * tokens for the two scopes when Drive requests run.
     */
    override fun getCredential(context: Context, googleSignInAccount: GoogleSignInAccount): GoogleAccountCredential {
        val credential = GoogleAccountCredential.usingOAuth2(
            context,
            ImmutableList.of(
                "https://www.googleapis.com/auth/drive.appdata",
                "https://www.googleapis.com/auth/drive.file"
            )
        )

        credential.setSelectedAccount(googleSignInAccount.account)
        return credential
    }

    /**
     * Each call creates a new HTTP transport and client. appName is sent as the application name
     * with the requests.
     */
    override fun getDrive(credential: GoogleAccountCredential, appName: String): Drive {
        return Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        )
            .setApplicationName(appName)
            .build()
    }

    override fun getLastSignedAccount(): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(_application)
    }

    override fun getSignClient(context: Context): GoogleSignInClient {
        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(context, this.getSignInOption())
        return googleSignInClient
    }

    /**
     * requestEmail makes the account's email available, which
     * AndroidSynchronizationSettings.getEmail reads through getLastSignedAccount.
     */
    override fun getSignInOption(): GoogleSignInOptions {
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(
                    Scope("https://www.googleapis.com/auth/drive.file"),
                    Scope("https://www.googleapis.com/auth/drive.appdata")
                )
                .build()

        return signInOptions
    }

    /**
     * signOut returns a Task that is not awaited, so the local resets below run before sign-out
     * finishes. Those resets clear the last backup date, privacy-policy acceptance, the
     * post-synchronization hint flag and the logger counters, and then stop the logger.
     */
    override fun disconnectAccount() {
        this.getSignClient(this._application).signOut()
        this._entireDataBase.getGameOption().lastBackupDate = null
        this._agreementManager.setAccepted(AgreementType.PRIVACY_POLICY, false)
        this._hintManager.setDisplayed(HintManager.Types.HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION, false)
        this._objectActionLogger.clearCounters()
        this._objectActionLogger.stop()
    }
}
