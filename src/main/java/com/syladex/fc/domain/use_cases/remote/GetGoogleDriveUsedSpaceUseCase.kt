/*
 * Reports how much Google Drive storage the signed-in account uses. invoke asks the GoogleSigner
 * for the account and checks that it has an email. It then wraps the signer's drive in an
 * AppDataGoogleDriveWrapper and passes it to getUsedSpace, which turns the service layer's two
 * callbacks into one suspending result. Every outcome, including a signer failure, is then rebuilt
 * under a common error prefix.
 */
package com.syladex.fc.domain.use_cases.remote

import app.util2.Logger
import U2.UseCaseResult

import W4.ParentCoroutineScope

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.syladex.fc.data.gdrive.AppDataGoogleDriveWrapper
import com.syladex.fc.data.gdrive.GoogleDriveServiceLayer
import com.syladex.fc.data.gdrive.signers.GoogleSigner
import com.syladex.fc.data.value_objects.UserInformation
import com.syladex.fc.mvp.base.BaseUseCase

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

class GetGoogleDriveUsedSpaceUseCase(private val _googleSigner: GoogleSigner, private val _googleDriveServiceLayer: GoogleDriveServiceLayer, log: Logger, parentCoroutineScope: ParentCoroutineScope) :
    BaseUseCase<UseCaseResult<*>>(parentCoroutineScope) {

    override fun getTAG(): String {
        return "GetGoogleDriveUsedSpaceUseCase"
    }

    /**
     * Suspends until the service layer calls one listener, then resumes with a success holding the
     * delivered Long or an error holding the failure's exception.
     */
    suspend fun getUsedSpace(googleAppDataGoogleDriveWrapper: AppDataGoogleDriveWrapper): UseCaseResult<Long> =
        suspendCancellableCoroutine { continuation ->
            _googleDriveServiceLayer.getUsedSpace(
                OnSuccessListener {
                    // The isActive guard ignores a callback that arrives after cancellation, so
                    // this continuation is resumed at most once.
                    if (continuation.isActive) {
                        continuation.resume(UseCaseResult.success(it))
                    }
                }, OnFailureListener {
                    if (continuation.isActive) {
                        continuation.resume(UseCaseResult.error("used space error", it))
                    }

                }, googleAppDataGoogleDriveWrapper
            )
        }

    override suspend fun invoke(): UseCaseResult<*> {
        try {
            var result: UseCaseResult<*> = _googleSigner.getSignedAccount()
            // A non-success from the signer skips the drive lookup and reaches the mapping below
            // unchanged.
            if (result is UseCaseResult.Success<*>) {
                val value = (result.value as UserInformation)
                if (!value.isEmailNotEmpty) {
                    result = UseCaseResult.error("Cannot get signed account", Exception("Cannot get signed account"))
                }
                else {
                    val googleDrive = _googleSigner.getGoogleDrive(value)
                    val googleDriveWrapper = AppDataGoogleDriveWrapper(googleDrive)
                    result = getUsedSpace(googleDriveWrapper)
                }
            }
            // A success is rebuilt with the same value. Any failure, including the empty-email
            // case, becomes a new error whose message embeds the failure's value.
            return when (result) {
                is UseCaseResult.Success -> UseCaseResult.success(result.value)
                is UseCaseResult.Failure -> {
                    val error = result.value
                    UseCaseResult.error("Cannot get Used Space from Google Drive: $error")
                }
            }
        }
        catch (e: CancellationException) {
            throw e
        }
        catch (e: Exception) {
            return UseCaseResult.error("Cannot get Used Space from Google Drive: ${e.message}", e)
        }
    }
}
