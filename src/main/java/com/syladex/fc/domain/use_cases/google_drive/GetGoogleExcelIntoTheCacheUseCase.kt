/*
 * Downloads a Google Drive file, chosen by id, into a new file in the app cache and returns that
 * file's name and Uri. The account, scopes and credentials all come from the GoogleSheet access
 * type. They feed a Drive client built on each call, and the client streams the file's media into
 * the cache file. Each failure path returns a FailureResult instead of throwing. That covers a
 * failed account lookup, an empty email, a failed cache-file creation and any exception thrown
 * during the download.
 */
package com.syladex.fc.domain.use_cases.google_drive

import android.net.Uri
import com.syladex.fc.R
import com.syladex.fc.app.base.BaseUseCaseParam
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.repositories.GoogleDriveRepository
import com.syladex.fc.infrastructure.interfaces.GoogleCredentialProvider
import com.syladex.fc.infrastructure.services.FileService
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Localizer
import app.util2.Result
import app.util2.Success
import app.util2.currentTimeMillis
import kotlinx.coroutines.CoroutineScope

class GetGoogleExcelIntoTheCacheUseCase(
    googleDriveRepository: GoogleDriveRepository,
    googleCredentialProvider: GoogleCredentialProvider,
    fileService: FileService,
    localizer: Localizer,
    parentCoroutineScope: CoroutineScope
) : BaseUseCaseParam<GetGoogleExcelIntoTheCacheUseCase.Input, Result>(parentCoroutineScope) {

    private val _googleDriveRepository: GoogleDriveRepository = googleDriveRepository
    private val _googleCredentialProvider: GoogleCredentialProvider = googleCredentialProvider
    private val _fileService: FileService = fileService
    private val _localizer: Localizer = localizer

    /**
     * fileType supplies the extension of the cache file; fileId is both the Drive id and the start
     * of the cache file name.
     */
    data class Input(val fileId: String, val fileType: FileType)

    data class Output(val fileName:String, val fileUri: Uri)

    override val TAG: String
        get() = "GetGoogleExcelIntoTheCacheUseCase"

    override suspend operator fun invoke(param: Input): Result {
            try {
                val signedAccount =
                    _googleDriveRepository.getSignedAccount(GoogleDriveAccessType.GoogleSheet)
                // Uses the same access type as the account lookup, so the credentials are
                // requested for matching scopes.
                val scopes = _googleDriveRepository.getDriveScopes(GoogleDriveAccessType.GoogleSheet)

                val information = when (signedAccount) {
                    is Success -> {
                        signedAccount.value as com.syladex.fc.domain.entities.UserInformation
                    }

                    is FailureResult -> {
                        // The return inside the when leaves invoke at once; the remaining steps
                        // run only with a UserInformation.
                        return FailureResult(signedAccount.error)
                    }
                }
                if (information.isEmailNotEmpty()) {
                    val credentials =
                        _googleCredentialProvider.getCredentials(information, scopes)
                    val serviceName = _localizer.getString(R.string.app_full_name)
                    // The client uses the localized app name as its application name.
                    val drive = com.google.api.services.drive.Drive.Builder(
                        com.google.api.client.http.javanet.NetHttpTransport(),
                        com.google.api.client.json.gson.GsonFactory(),
                        credentials
                    ).setApplicationName(serviceName)
                        .apply { _googleCredentialProvider.rootUrl?.let { setRootUrl(it) } }.build()
                    // For example, fileId "abc", time 1234 and fileExt "xlsx" give name "abc_1234"
                    // with extension ".xlsx". The timestamp keeps repeated downloads of the same
                    // id in separate files. fileExt is expected without a leading dot.
                    val cacheFileResult = _fileService.createCacheFile(
                        filename = param.fileId + "_${currentTimeMillis()}",
                        ext = "."+ param.fileType.fileExt
                    )
                    val cacheFile = when (cacheFileResult) {
                        is Success -> cacheFileResult.value as java.io.File
                        is FailureResult -> {
                            ErrorDetails("Cannot get Google Account Information for Google Drive API", null)
                            return FailureResult(cacheFileResult.error)
                        }
                    }

                    // The stream writes into the newly created cache file, and use closes it even
                    // if the download throws.
                    val stream = java.io.FileOutputStream(cacheFile)
                    stream.use {
                        // Requests the file's content rather than its metadata and writes it
                        // straight into the stream.
                        drive.files().get(param.fileId).executeMediaAndDownloadTo(it)
                    }
                    // The Uri points to the local cache file.
                    return Success(
                        Output(
                            fileName = cacheFile.name,
                            fileUri = Uri.fromFile(cacheFile)
                        )
                    )
                } else {
                    // An empty email is reported as missing account information, without an
                    // exception cause.
                    return FailureResult(
                        ErrorDetails(
                            "Cannot get Google Account Information for Google Drive API",
                            null
                        )
                    )
                }
            } catch (e: Exception) {
                // Catches exceptions from credential lookup, client setup, stream opening and the
                // download alike, and keeps the original exception as the cause.
                return FailureResult(ErrorDetails("Cannot get Google Drive file by id. Reason: ${e.message}", e))
            }
    }
}
