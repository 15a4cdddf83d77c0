/*
 * Imports a file picked from Google Drive, branching on the file type derived from its MIME type.
 * A native spreadsheet is checked for tabs through a sheet-info use case and then handed to
 * performGoogleSheetImport. XLS and XLSX files are first copied into the cache and passed to
 * performImport as a Google Drive file. Every use-case failure goes through one helper that hides
 * the progress dialog, logs and raises a fatal Google Sheet error.
 */
package com.syladex.fc.presentation.features.main.view_models

import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType
import com.syladex.fc.domain.enums.files.FileType
import com.syladex.fc.domain.use_cases.google_drive.GetGoogleExcelIntoTheCacheUseCase
import com.syladex.fc.domain.use_cases.google_drive.value_objects.GoogleSheetInfo
import com.syladex.fc.domain.use_cases.google_drive.wrappers.GoogleSheetsGoogleDriveWrapper
import com.syladex.fc.domain.value_objects.infos.SpreadSheetInfo
import com.syladex.fc.infrastructure.helpers.files.enums.CloudProvider
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import app.util2.CodedError
import app.util2.ErrorDetails
import app.util2.FailureResult
import app.util2.Success
import android.text.TextUtils

internal suspend fun MainViewModel.onPerformGoogleSheetImportFlow(
    mimeType: String,
    fileId: String,
    userEmail: String,
    name: String
) {
    val type: FileType = FileType.getByMimeType(mimeType)
    // A blank id or email stops here, before the user info is saved or the progress dialog is
    // shown.
    if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(userEmail)) {
        return
    }
    val userInformation: UserInformation = UserInformation(userEmail, "")
    _googleDriveRepository.saveUserInformation(GoogleDriveAccessType.GoogleSheet, userInformation)
    progressDialog.show()
    if (type == FileType.GOOGLE_SPREAD_SHEET) {
        val getGoogleSheetInfo = _useCasesProvider.googleDrive.getGoogleSheetInfo
        // Returning the when ends the flow here, so a native spreadsheet never reaches the
        // XLS/XLSX check below.
        return when (val result = getGoogleSheetInfo.execute(fileId)) {
            is Success -> {
                val info = result.value as SpreadSheetInfo
                progressDialog.hide()
                // A spreadsheet with no tabs is reported as a fatal error instead of being
                // imported.
                if (!info.tabs.isEmpty()) {
                    performGoogleSheetImport(GoogleSheetInfo(fileId, info.title, ""))
                } else {
                    _log.error("Sheet Tab is empty", Exception("Sheet Tab is empty"))
                    triggerGoogleSheetError(
                        CodedError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, "Sheet Tab is empty")
                    )
                }
            }

            is FailureResult -> reportGoogleSheetFailure(result.error)
        }
    }
    // Types other than XLS and XLSX only close the progress dialog and stop.
    if (!listOf(FileType.XLS, FileType.XLSX).contains(type)) {
        progressDialog.hide()
        return
    }
    val getGoogleSheetCacheUseCase = _useCasesProvider.googleDrive.getGoogleExcelIntoCacheUseCase
    val input = GetGoogleExcelIntoTheCacheUseCase.Input(fileId, type)

    when (val result = getGoogleSheetCacheUseCase.execute(input)) {
        is Success -> {
            val fileInformation = FileInformation(
                (result.value as GetGoogleExcelIntoTheCacheUseCase.Output).fileUri,
                name,
                type,
                false,
                CloudProvider.GOOGLE_DRIVE,
                true
            )
            performImport(fileInformation, false)
        }

        is FailureResult -> reportGoogleSheetFailure(result.error)
    }
}

private fun MainViewModel.reportGoogleSheetFailure(error: ErrorDetails) {
    progressDialog.hide()
    // When the error has no throwable, a new Exception carrying its message is logged instead, so
    // the logger always receives an exception.
    _log.error(error.message, error.throwable ?: Exception(error.message))
    triggerGoogleSheetError(CodedError(GoogleSheetsGoogleDriveWrapper.ErrorType.FATAL, error.message))
}
