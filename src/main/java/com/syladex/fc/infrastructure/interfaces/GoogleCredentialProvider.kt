package com.syladex.fc.infrastructure.interfaces

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.syladex.fc.domain.entities.UserInformation

interface GoogleCredentialProvider {
    /**
     * Returns a credential for the given user that carries the requested scopes.
     */
    fun getCredentials(
        userInformation: UserInformation,
        scopes: List<String>,
    ): GoogleAccountCredential

    /** Root URL of the Google Drive and Sheets APIs (setting GOOGLE_API_ROOT_URL); null keeps each client's default. */
    val rootUrl: String?
}
