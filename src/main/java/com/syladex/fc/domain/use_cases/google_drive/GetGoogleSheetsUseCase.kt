/*
 * Signs in for Sheets access, then runs the given query string against the resulting Drive handle.
 * The steps must run in this order: get the authorization request from the signer, pass it to the
 * sign-in use case, then ask the signer for a Drive client for the signed account. A failure at
 * either of the first two steps is wrapped as a FATAL CodedError and returned before any query is
 * made.
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.services.google_drive.signers.GoogleSheetsSigner
import com.syladex.fc.domain.use_cases.google_drive.wrappers.GoogleSheetsGoogleDriveWrapper
import com.syladex.fc.domain.value_objects.input_infos.GoogleSignInInputInfo
import app.util2.CodedError
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import kotlinx.coroutines.CoroutineScope

/**
 * Signs in for Google Sheets access and runs a query through [GoogleSheetsGoogleDriveWrapper].
 */
class GetGoogleSheetsUseCase(
    googleSheetsSigner: GoogleSheetsSigner,
    googleSignInUseCase: GoogleSignInUseCase,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<String, Result>(
    parentCoroutineScope
) {
    private val _googleSheetsSigner = googleSheetsSigner
    private val _googleSignInUseCase = googleSignInUseCase
    private val _log = log

    override val TAG: String
        get() = "GetGoogleSheetsUseCase"

    override suspend fun invoke(param: String): Result {
        val authrRequestResult = _googleSheetsSigner.getAuthorizationRequest()
        when(authrRequestResult){
            is FailureResult -> return FailureResult(
                CodedError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, authrRequestResult.error)
            )
            is Success -> {
                // This cast is not inside a try block, so a Success value of another type throws
                // out of invoke.
                val signInInputInfo = GoogleSignInInputInfo(
                    authorizationRequest = authrRequestResult.value as com.google.android.gms.auth.api.identity.AuthorizationRequest,
                    accessType = _googleSheetsSigner.accessType,
                    requestSignIn = false
                )
                val result = _googleSignInUseCase.execute(signInInputInfo)
                // Only failures are rewrapped here, with the FATAL code. A success passes its
                // value through as is.
                val handledResult = when(result){
                    is Success -> Success(result.value)
                    is FailureResult -> FailureResult(
                        CodedError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, result.error)
                    )
                }
                when(handledResult){
                    is FailureResult -> return FailureResult(handledResult.error)
                    is Success -> {
                        val signedAccountInfo = handledResult.value as com.syladex.fc.domain.entities.UserInformation
                        val googleNative = _googleSheetsSigner.getGoogleDrive(signedAccountInfo)
                        // The query result, success or failure, is returned as the use case's
                        // result without change.
                        return GoogleSheetsGoogleDriveWrapper(googleNative).query(param)
                    }
                }
            }
        }
    }
}
