/*
 * Signs the user in for Google Sheets access and then runs a query through a
 * GoogleSheetsGoogleDriveWrapper. invoke gets an authorization request from the signer and passes
 * it, with the signer's access type, to the sign-in use case. It then asks the signer for a drive
 * object for the returned user and queries that drive with param. If either of the first two steps
 * fails, the failure is wrapped as a FATAL UseCaseError and returned before the later steps run.
 */
package com.syladex.fc.domain.use_cases.remote

import app.util2.Logger
import U2.UseCaseError
import U2.UseCaseResult

import W4.CoroutineScopeHolder

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.data.gdrive.GoogleSheetsGoogleDriveWrapper
import com.syladex.fc.data.gdrive.signers.GoogleSheetsSigner
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import com.syladex.fc.mvp.base.BaseUseCaseParam

class GetGoogleSheetsUseCase(
    private val _googleSheetsSigner: GoogleSheetsSigner,
    private val _googleSignInUseCase: GoogleSignInUseCase,
    private val _log: Logger,
    parentCoroutineScope: CoroutineScopeHolder,
) : BaseUseCaseParam<String, UseCaseResult>(
    parentCoroutineScope,
) {
    override fun getTAG(): String  = "GetGoogleSheetsUseCase"

    override suspend fun invoke(param: String): UseCaseResult {
        val authorizationResult = _googleSheetsSigner.getAuthorizationRequest()
        val requestAuthRI = when (authorizationResult) {
            is UseCaseResult.Success -> authorizationResult.value as AuthorizationRequest
            is UseCaseResult.Failure -> return@invoke UseCaseResult.fail(
                UseCaseError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, authorizationResult.error)
            )
        }
         val inputInfo = GoogleSignInInputInfo(requestAuthRI, _googleSheetsSigner.getAccessType(), false)

        // Map a sign-in failure to a fatal error before unwrapping the user information
        val signInResult = when (val result = _googleSignInUseCase.execute(inputInfo)) {
            is UseCaseResult.Success -> UseCaseResult.success(result.value)
            is UseCaseResult.Failure -> UseCaseResult.fail(
                UseCaseError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, result.error)
            )
        }
        // In this branch the failure always holds the UseCaseError built just above, so the cast
        // holds. Success carries the sign-in use case's value, which is cast to UserInformation.
        val signInUseCaseUserInfo = when (signInResult) {
            is UseCaseResult.Success -> signInResult.value as UserInformation
            is UseCaseResult.Failure -> return@invoke UseCaseResult.failure(signInResult.error as UseCaseError)
        }

        val googleDrive = _googleSheetsSigner.getGoogleDrive(signInUseCaseUserInfo)

        val getGoogleSheetUseCase = GoogleSheetsGoogleDriveWrapper(googleDrive)

        // The wrapper's query result is returned unchanged, so its success and error shapes are
        // the wrapper's own.
        return getGoogleSheetUseCase.query(param)
    }
}
