/*
 * Runs sign-out for one Google Drive access type. invoke asks the repository for the stored
 * account and branches on the Result it gets back. A repository failure is passed through
 * unchanged. An empty account becomes a FailureResult. Both kinds of failure are logged before
 * invoke returns. Revocation must run before the stored info is overwritten, because it needs the
 * signed account.
 */
package com.syladex.fc.domain.use_cases.google_drive

import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.use_cases.database.DisconnectSynchronization
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Signs the user out of Google:
 *  1. Reads the stored Google account info.
 *  2. Revokes access via [AuthorizationService], if one is available.
 *  3. Clears the locally stored [UserInformation].
 *  4. Disconnects synchronization.
 */
class GoogleSignOutUseCase(
    private val _authorizationService: AuthorizationService?,
    private val _disconnectSynchronization: DisconnectSynchronization,
    private val _googleDriveRepository: GoogleDriveRepository,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<GoogleSignOutInputInfo, Result>(parentCoroutineScope) {

    override val TAG: String = GoogleSignOutUseCase::class.java.simpleName

    override suspend fun invoke(param: GoogleSignOutInputInfo): Result {
        val userInformationResult = getUserInformation(param.accessType)

        val result = when (userInformationResult) {
            is Success -> {
                // The repository's Success is expected to carry a UserInformation, and this cast
                // throws if it carries anything else.
                val signedAccount = userInformationResult.value as UserInformation
                // With an empty account nothing is revoked, cleared or disconnected, and only the
                // error is returned.
                if (!signedAccount.isNotEmpty()) {
                    val errorMessage = "Signed Account is empty"
                    FailureResult(ErrorDetails(errorMessage, null))
                } else {
                    val revokeAccessInputInfo = RevokeAccessInputInfo(
                        userInformation = signedAccount,
                        authorizationRequest = param.authorizationRequest
                    )
                    // When no authorization service is injected, the safe call yields null, so
                    // revocation is skipped and does not count as a failure.
                    val revokeResult: Result? = _authorizationService?.revokeAccess(revokeAccessInputInfo) as Result?

                    storeUserInformation(UserInformation(), param.accessType)
                    // Clearing and disconnecting run whatever revokeAccess returned.
                    _disconnectSynchronization.execute()

                    // A failed revoke is still returned even though the local sign-out has already
                    // happened, and a missing result counts as Success(Unit).
                    revokeResult ?: Success(Unit)
                }
            }
            is FailureResult -> userInformationResult
        }

        // Logs only failures, whether they came from the repository or from the empty-account
        // check.
        if (result is FailureResult) _log.error(result.error)
        return result
    }

    private suspend fun getUserInformation(accessType: GoogleDriveAccessType): Result =
        _googleDriveRepository.getUserInformation(accessType)

    /**
     * invoke passes a fresh UserInformation(), which overwrites the stored account for this access
     * type.
     */
    private suspend fun storeUserInformation(userInformation: UserInformation, accessType: GoogleDriveAccessType) {
        _googleDriveRepository.saveUserInformation(accessType, userInformation)
    }
}
