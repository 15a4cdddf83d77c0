/*
 * Declares what the sign-in and Drive code needs from Google services: sign-in options and client,
 * the last signed-in account, an authorization request, and building a Drive client from an
 * account credential.
 */
package com.syladex.fc.data.gdrive

import android.content.Context

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.services.drive.Drive

interface GoogleDriveService {
    fun getSignInOption() : GoogleSignInOptions
    /**
     * Nullable; GoogleDriveSigner simply skips starting sign-in when null comes back.
     */
    fun getSignClient(context : Context) : GoogleSignInClient?

    fun getLastSignedAccount() : GoogleSignInAccount?
    fun getAuthorizationRequest() : AuthorizationRequest?

    fun getCredential(context: Context, googleSignInAccount : GoogleSignInAccount) : GoogleAccountCredential
    fun getDrive(credential : GoogleAccountCredential, appName : String) : Drive
    fun disconnectAccount()
}
