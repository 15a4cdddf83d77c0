/*
 * Reports how much Google Drive storage the signed-in account uses, as a Result. invoke asks
 * GoogleSigner for the signed account, requires a non-empty email, builds a drive from it and
 * wraps that drive in AppDataGoogleDriveWrapper for getUsedSpace. getUsedSpace turns the
 * callback-based service-layer call into a suspend call. Failures from any stage, thrown or
 * returned, come back as a FailureResult whose message starts with "Cannot get Used Space from
 * Google Drive".
 */
package com.syladex.fc.domain.use_cases.google_drive

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.app.base.BaseUseCase
import com.syladex.fc.domain.services.google_drive.AppDataGoogleDriveWrapper
import com.syladex.fc.domain.services.google_drive.GoogleDriveServiceLayer
import com.syladex.fc.domain.services.google_drive.signers.GoogleSigner
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Logger
import app.util2.Result
import app.util2.Success
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class GetGoogleDriveUsedSpaceUseCase(
    googleSigner: GoogleSigner,
    googleDriveServiceLayer: GoogleDriveServiceLayer,
    log: Logger,
    parentCoroutineScope: CoroutineScope
) : BaseUseCase<Result>(parentCoroutineScope) {

    private val _googleSigner: GoogleSigner = googleSigner
    private val _googleDriveServiceLayer : GoogleDriveServiceLayer = googleDriveServiceLayer

    override val TAG: String
        get() = "GetGoogleDriveUsedSpaceUseCase"

    suspend fun getUsedSpace(googleAppDataGoogleDriveWrapper: AppDataGoogleDriveWrapper):Result {
            // The coroutine stays suspended until one of the two listeners resumes it; the other
            // listener is never expected to fire for the same request.
            return suspendCancellableCoroutine<Result> { cont ->
                _googleDriveServiceLayer.getUsedSpace(
                    OnSuccessListener<Long> {
                        // Skips a late callback when the coroutine has already been cancelled or
                        // resumed.
                        if (cont.isActive) {
                            // Carries the Long value that the service layer passes to its success
                            // listener, unchanged.
                            cont.resume(Success(it))
                        }
                    },
                    OnFailureListener {
                        if (cont.isActive) {
                            cont.resume(
                                FailureResult(
                                    ErrorDetails(
                                        "used space error",
                                        it
                                    )
                                )
                            )
                        }
                    },
                    googleAppDataGoogleDriveWrapper
                )
            }
    }

    override suspend operator fun invoke(): Result {
        val result: Result = try {
            when (val account = _googleSigner.getSignedAccount()) {
                is Success -> {
                    // Assumes the success value is UserInformation; any other type throws
                    // ClassCastException, which the catch below turns into a FailureResult.
                    val information = account.value as com.syladex.fc.domain.entities.UserInformation
                    // An account with an empty email counts as not signed in, so no drive is
                    // built.
                    if (information.isEmailNotEmpty()) {
                        val drive = _googleSigner.getGoogleDrive(information)
                        getUsedSpace(AppDataGoogleDriveWrapper(drive))
                    } else {
                        FailureResult(ErrorDetails("Cannot get signed account",
                            Exception("Cannot get signed account")))
                    }
                }
                is FailureResult -> {
                    FailureResult(account.error)
                }
            }
        } catch (e: Exception) {
            // Returning here skips the second when, so a thrown exception gets the message prefix
            // only once.
            return  FailureResult(ErrorDetails("Cannot get Used Space from Google Drive: ${e.message}", e))
        }

        // Rewraps the outcome of the first stage. For example, a service failure "used space
        // error" becomes a failure whose message is the prefix followed by that error's text.
        return when(result){
            is Success -> {
                Success(result.value)
            }
            is FailureResult -> {
                FailureResult(ErrorDetails("Cannot get Used Space from Google Drive: ${result.error}", null))
            }
        }
    }
}
