/*
 * Remembers the last signed-in Google account for each Drive access type in the secured data store
 * and maps each access type to its OAuth scopes. Account reads and writes first await the store's
 * initialization state through isRepositoryReady. When that state is not secured, reads return a
 * FailureResult and writes are skipped. The two maps share the same access-type keys: one picks
 * the scopes and the other picks the storage keys.
 */
package com.syladex.fc.domain.repositories

import com.syladex.fc.app.base.BaseRepository
import com.syladex.fc.data.sources.SecuredDataStore
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.infrastructure.services.security.value_objects.InitializationResult
import androidx.datastore.preferences.core.Preferences.Key
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success

class GoogleDriveRepository(
    securedDataStore: SecuredDataStore,
    log: Logger,
    parentCoroutineScope: CoroutineScope,
) : BaseRepository(parentCoroutineScope) {

    private val _securedDataStore: SecuredDataStore = securedDataStore

    private val _log: Logger = log

    /**
     * Each access type maps to one Google OAuth scope: drive.appdata covers the app's hidden data
     * folder, and drive.file covers files the app created or opened.
     */
    private val driveScopes: Map<GoogleDriveAccessType, List<String>> =
        mapOf(
            Pair(GoogleDriveAccessType.AppData, listOf("https://www.googleapis.com/auth/drive.appdata")),
            Pair(GoogleDriveAccessType.GoogleSheet, listOf("https://www.googleapis.com/auth/drive.file")),
        )

    /**
     * Each access type has its own email and id keys, so the AppData account and the GoogleSheet
     * account are stored independently.
     */
    private val _preferenceKeys: Map<GoogleDriveAccessType, PreferenceData> =
        mapOf(
            Pair(GoogleDriveAccessType.AppData, PreferenceData(SecuredDataStore.LAST_DRIVE_ACCOUNT_EMAIL, SecuredDataStore.LAST_DRIVE_ACCOUNT_ID)),
            Pair(GoogleDriveAccessType.GoogleSheet, PreferenceData(SecuredDataStore.LAST_GOOGLE_SHEET_ACCOUNT_EMAIL, SecuredDataStore.LAST_GOOGLE_SHEET_ACCOUNT_ID)),
        )

    /**
     * Uses the cached initialization state when present, otherwise suspends until the store's flow
     * emits a non-null state; both account reads and writes call this before touching storage.
     */
    private suspend fun isRepositoryReady(): InitializationResult {
        // Waits for the secured store to finish initializing when no state is available yet
        val isSecuredInitState =
            _securedDataStore.isInitialized.value
                ?: _securedDataStore.isInitialized.flow.first { it != null }
                ?: InitializationResult()
        _log.log("===> isRepositoryReady: $isSecuredInitState")
        return isSecuredInitState
    }

    /**
     * getValue throws NoSuchElementException for an access type missing from driveScopes.
     */
    fun getDriveScopes(accessType: GoogleDriveAccessType): List<String> {
        return driveScopes.getValue(accessType)
    }

    /**
     * Gives the same result as getUserInformation, including Success with an empty email when no
     * account is stored.
     */
    suspend fun getSignedAccount(accessType: GoogleDriveAccessType): Result {
        return getUserInformation(accessType)
    }

    /**
     * FailureResult only when storage is not secured. A missing or empty stored email gives Success with
     * empty email and id, so callers detect "no account" by an empty email, not by failure.
     */
    suspend fun getUserInformation(accessType: GoogleDriveAccessType): Result {
        val preferenceData = _preferenceKeys.getValue(accessType)
        val isReadyState = isRepositoryReady()
        // Without secure storage a failure is reported instead of an empty account.
        return if (!isReadyState.isSecured)
            FailureResult(ErrorDetails("Secure storage is not available on this device"))
        else {
            if (!_securedDataStore.containStringKey(preferenceData.emailType)) {
                Success(UserInformation(email = "", userId = ""))
            }
            else {
                val email = _securedDataStore.getString(preferenceData.emailType)
                val accountId = _securedDataStore.getString(preferenceData.idType)
                // A stored empty email counts as no account and the stored id is then ignored; for
                // example, email "" with id "42" still yields an empty email and id.
                if (email.isNullOrEmpty()) {
                    Success(UserInformation(email = "", userId = ""))
                }
                else {
                    // A missing account id falls back to an empty one.
                    Success(UserInformation(email = email, userId = accountId.orEmpty()))
                }
            }
        }
    }

    /**
     * Returns silently without writing when storage is not secured, so callers get no signal that
     * the save was skipped.
     */
    suspend fun saveUserInformation(accessType: GoogleDriveAccessType, userInformation: UserInformation) {
        val preferenceData = _preferenceKeys.getValue(accessType)
        val isReadyState = isRepositoryReady()
        if (!isReadyState.isSecured)
            return
        // A null field removes its key instead of being saved, so saving an email with a null
        // userId reads back as that email with an empty id.
        if (userInformation.email != null)
            _securedDataStore.saveEncrypted(preferenceData.emailType, userInformation.email)
        else
            _securedDataStore.remove(preferenceData.emailType)
        if (userInformation.userId != null)
            _securedDataStore.saveEncrypted(preferenceData.idType, userInformation.userId)
        else
            _securedDataStore.remove(preferenceData.idType)
    }

    /**
     * The pair of secured-store keys holding one access type's account email and id.
     */
    data class PreferenceData(
        val emailType: Key<String>,
        val idType: Key<String>,
    )

}
