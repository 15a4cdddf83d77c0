/*
 * Signs a user out of Google Drive for one access type. It loads the stored user information from
 * the repository, revokes access through the optional authorization service, then overwrites the
 * stored information with an empty UserInformation and disconnects synchronization. A b_2 outcome
 * from either the lookup or the revoke step is returned unchanged and ends the sequence, so
 * nothing is cleared or disconnected unless revocation reaches the c_2 branch.
 */
package com.syladex.fc.domain.use_cases.remote

import U2.f_2

import W4.K_2

import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.interfaces.AuthorizationService
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.domain.use_cases.database.DisconnectSynchronization
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignOutInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo
import com.syladex.fc.mvp.base.BaseUseCaseParam

class GoogleSignOutUseCase(
    private val _authorizationService: AuthorizationService?,
    private val _disconnectSynchronization: DisconnectSynchronization,
    private val _googleDriveRepository: GoogleDriveRepository,
    parentCoroutineScope: K_2
) : BaseUseCaseParam<GoogleSignOutInputInfo, f_2<Unit>>(parentCoroutineScope) {

    override suspend fun invoke(param: GoogleSignOutInputInfo): f_2<Unit> {
        val userInfoResult = getUserInformation(param.accessType)
        return when (userInfoResult) {
            is f_2.b_2 -> userInfoResult
            is f_2.c_2 -> {
                val userInformation = userInfoResult.a()
                // An empty stored account skips revocation and yields f_2.e with a message,
                // leaving storage and synchronization untouched.
                if (userInformation.isNotEmpty()) {
                    // When the authorization service is null, the elvis fallback produces f_2.e
                    // instead of calling revokeAccess, and that value goes through the same when
                    // as a real result.
                    val result = _authorizationService?.revokeAccess(
                        RevokeAccessInputInfo(userInformation, param.authorizationRequest)
                    ) ?: f_2.e("AuthorizationService is not available")

                    when (result) {
                        is f_2.b_2 -> result
                        is f_2.c_2 -> {
                            val removingResult = result.a()
                            // Clear the stored account before disconnecting synchronization
                            storeUserInformation(UserInformation(), param.accessType)
                            _disconnectSynchronization.execute()
                            // f_2.g(Unit) is returned only after both the clearing and the
                            // disconnect have run without throwing.
                            return f_2.g(Unit)
                        }
                    }
                } else {
                    f_2.e("Signed Account is empty")
                }
            }
        }
    }

    override fun getTAG(): String = "GoogleSignOutUseCase"

    /**
     * Reads the account stored under this access type, which is the same key storeUserInformation
     * later overwrites.
     */
    private suspend fun getUserInformation(googleDriveAccessType: GoogleDriveAccessType): f_2<UserInformation> =
        _googleDriveRepository.getUserInformation(googleDriveAccessType)

    private suspend fun storeUserInformation(
        userInformation: UserInformation,
        googleDriveAccessType: GoogleDriveAccessType
    ) {
        // Sign-out clears the account by saving an empty UserInformation under the access type.
        _googleDriveRepository.saveUserInformation(googleDriveAccessType, userInformation)
    }
}
